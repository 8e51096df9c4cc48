/*
 * Holds an average score, a peak score and a list of data points as plain settable values. Nothing
 * here derives the average or peak from the points, so callers must keep the three consistent.
 */
package com.valderel.asthma.data;

import java.util.List;

public class ScoreSummary {

    private float averageScore;

    private float peakScore;

    private List<DataPoint> points;

    public float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public void setPoints(List<DataPoint> points) {
        this.points = points;
    }

    public float getPeakScore() {
        return peakScore;
    }

    public void setPeakScore(float peakScore) {
        this.peakScore = peakScore;
    }

    public List<DataPoint> getPoints() {
        return points;
    }
}
