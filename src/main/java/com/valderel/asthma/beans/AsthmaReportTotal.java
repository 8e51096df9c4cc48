/*
 * Summary holder extending CommonData: PEF bounds and prediction, plus lists of daily PEF, symptom
 * and medicine entries.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class AsthmaReportTotal extends CommonData {
    public String pefMax;
    public String pefMin;
    public String pefPredict;
    public List<LandTotalPefList> pefList;
    public List<LandTotalSymptomList> userSymptomList;
    public List<LandTotalMedicineList> useMedicineList;
}
