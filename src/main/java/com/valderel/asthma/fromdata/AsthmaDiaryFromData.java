/*
 * Diary entry for diaryDate on top of CommonData; the two pef readings, symptoms, flags and notes
 * are all strings.
 */
package com.valderel.asthma.fromdata;

public class AsthmaDiaryFromData extends CommonData {

    public String diaryDate;
    public String pef1, pef2, wheeze;
    public String cough, wake, limitation, emergencies;
    public String controls, daylightFlag, nightFlag;
    public String other, note;
    public String notePicture;
    public boolean isSave;  //标识来源与保存还是上传
}
