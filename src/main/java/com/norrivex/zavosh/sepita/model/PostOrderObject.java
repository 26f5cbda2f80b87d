/*
 * Order draft that collects each step's choices, such as service, details, duration, price, visit
 * slot, gender preference, address and discount, before the order is posted. It is a superset of
 * PostOrderNew, because it also holds carModelId, isVip, phone, isCredit and isUseCredit, and it
 * embeds an Address object instead of an address id. Fields that have only a setter can be read
 * back only through serialization.
 */
package com.norrivex.zavosh.sepita.model;

import java.util.List;

/**
 * The order being put together, kept in PostOrder.json between the order steps.
 */
public class PostOrderObject {

    private String serviceId;
    private String serviceTypeCodeId;
    /**
     * The car model has a setter only, and it is not among the fields of PostOrderNew.
     */
    private String carModelId;
    private String carwashServiceId;
    private List<ServiceDetails> serviceDetails;
    /**
     * The duration and the count are ints, so a fresh draft starts them at 0 and not at null.
     */
    private int duration;
    private int number;
    /**
     * The net and final amounts are strings. To do arithmetic on a price, it must first be parsed.
     */
    private String netAmount;
    private String finalAmunt;
    private String visitDate;
    private String visitTime;
    /**
     * A new draft starts with the value "notimportant". Gson builds this class through its
     * implicit no-argument constructor, so a stored draft that lacks the key keeps this default.
     */
    private String employeeGender = "notimportant";
    /**
     * The isVip, isCredit and isUseCredit flags are strings, not booleans, so their values are
     * whatever text the setters receive.
     */
    private String isVip;
    /**
     * The whole address is embedded here, and it has its own phone field alongside the draft's
     * phone field.
     */
    private Address address;
    /**
     * The draft's phone field has a setter only, and nothing here keeps it in sync with
     * address.phone.
     */
    private String phone;
    private String isCredit;
    private String isUseCredit;
    private String discountCodeId;
    private String description;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceTypeCodeId() {
        return serviceTypeCodeId;
    }

    public void setServiceTypeCodeId(String serviceTypeCodeId) {
        this.serviceTypeCodeId = serviceTypeCodeId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarwashServiceId() {
        return carwashServiceId;
    }

    public void setCarwashServiceId(String carwashServiceId) {
        this.carwashServiceId = carwashServiceId;
    }

    public List<ServiceDetails> getServiceDetails() {
        return serviceDetails;
    }

    public void setServiceDetails(List<ServiceDetails> serviceDetails) {
        this.serviceDetails = serviceDetails;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public String getFinalAmunt() {
        return finalAmunt;
    }

    public void setFinalAmunt(String finalAmunt) {
        this.finalAmunt = finalAmunt;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getEmployeeGender() {
        return employeeGender;
    }

    public void setEmployeeGender(String employeeGender) {
        this.employeeGender = employeeGender;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIsCredit(String isCredit) {
        this.isCredit = isCredit;
    }

    public void setIsUseCredit(String isUseCredit) {
        this.isUseCredit = isUseCredit;
    }

    public String getDiscountCodeId() {
        return discountCodeId;
    }

    public void setDiscountCodeId(String discountCodeId) {
        this.discountCodeId = discountCodeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
