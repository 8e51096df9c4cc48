/*
 * Holds a summary result: a record count, counts of normal, warning and severe days, per-symptom
 * and per-medicine total lists, and a list of trend data points. Nothing here computes or checks
 * these values. Each field changes only through its setter, and the lists stay null until they are
 * set.
 */
package com.valderel.asthma.data;

import com.valderel.asthma.beans.LandTotalMedicineList;
import com.valderel.asthma.beans.LandTotalSymptomList;

import java.util.List;

public class LandSummary {

    /**
     * Starts at 0 and is never derived from the three day counts, so callers must set it
     * themselves.
     */
    private int totalRecords;

    private int normalDays;

    private int warningDays;

    private int severeDays;

    private List<LandTotalSymptomList> symptoms;

    private List<LandTotalMedicineList> medicines;

    private List<DataPoint> trends;


    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public void setSymptoms(List<LandTotalSymptomList> symptoms) {
        this.symptoms = symptoms;
    }

    public int getNormalDays() {
        return normalDays;
    }

    public void setNormalDays(int normalDays) {
        this.normalDays = normalDays;
    }

    public void setMedicines(List<LandTotalMedicineList> medicines) {
        this.medicines = medicines;
    }

    public int getWarningDays() {
        return warningDays;
    }

    public void setWarningDays(int warningDays) {
        this.warningDays = warningDays;
    }

    public void setTrends(List<DataPoint> trends) {
        this.trends = trends;
    }

    public int getSevereDays() {
        return severeDays;
    }

    public void setSevereDays(int severeDays) {
        this.severeDays = severeDays;
    }

    public List<LandTotalSymptomList> getSymptoms() {
        return symptoms;
    }

    public List<LandTotalMedicineList> getMedicines() {
        return medicines;
    }

    /**
     * Returns the trends list as a raw List, so callers get elements typed as Object and must cast
     * them to DataPoint themselves.
     */
    public List getTrends() {
        return trends;
    }
}
