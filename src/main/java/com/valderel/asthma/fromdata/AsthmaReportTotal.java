/*
 * Summary on top of CommonData: pef max, min and predicted strings, plus lists of symptom,
 * medicine and pef entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class AsthmaReportTotal extends CommonData {
    public String pefMax;
    public String pefMin;
    public String pefPredict;
    public List<LandTotalSymptomList> userSymptomList;
    public List<LandTotalMedicineList> useMedicineList;
    public List<LandTotalPefList> pefList;
}
