package com.norrivex.zavosh.sepita.model;

/**
 * The profile as sent to be saved; imageUrl carries a new photo as Base64 PNG, or is empty.
 */
public class ProfileRequest {

    private String fullName;
    private String email;
    private String gender;
    private String birthDate;
    private String imageUrl;
    private String introducerCode;

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntroducerCode(String introducerCode) {
        this.introducerCode = introducerCode;
    }
}
