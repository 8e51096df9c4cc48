package com.valderel.asthma.beans;

import java.io.Serializable;

/**
 * Part of AsthmaReportFromData; the app reads none of its fields.
 */
public class ReportMedicalInfo implements Serializable {
}
