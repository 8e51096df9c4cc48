/*
 * Fixed after construction: note text, a picture string and the original diary date, all strings,
 * set by EventPost.updateDiary and exposed only through getters.
 */
package com.valderel.asthma.ottomodel;

/**
 * 更新日记
 */

public class UpdateDiaryOtto {

    private String note;
    private String notePictures;
    /**
     * The date is kept as an unparsed string.
     */
    private String originDiaryDate;

    public UpdateDiaryOtto(String note, String notePictures, String originDiaryDate) {
        this.note = note;
        this.notePictures = notePictures;
        this.originDiaryDate = originDiaryDate;
    }

    public String getNote() {
        return note;
    }

    public String getNotePictures() {
        return notePictures;
    }

    public String getOriginDiaryDate() {
        return originDiaryDate;
    }

}
