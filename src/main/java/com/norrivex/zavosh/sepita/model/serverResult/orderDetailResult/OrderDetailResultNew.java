/*
 * Holds one order's details as Gson reads them: a status and a block with the order's code,
 * service, visit time, area, employee details, payment state, amount and service lines. Most
 * values are strings; number and duration are int, finalAmount is an Integer and isPaid a boolean,
 * so what an absent key leaves behind differs by type.
 */
package com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult;

import com.norrivex.zavosh.sepita.model.Status;

import java.util.List;

/**
 * Answer of the order details call.
 */
public class OrderDetailResultNew {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The order's details.
     */
    public static class Result {
        private String orderCode;
        private String serviceTitle;
        private String serviceTypeCode;
        private String visitDateTime;
        private String cityArea;
        private String description;
        /**
         * Primitive ints stay 0 when the key is missing, so a 0 cannot be told apart from an
         * absent value.
         */
        private int number;
        private int duration;
        private String employeeGender;
        private String washType;
        /**
         * Boxed, so it is null when the key is missing, and unboxing it then throws a
         * NullPointerException.
         */
        private Integer finalAmount;
        /**
         * False when the key is absent.
         */
        private boolean isPaid;
        private String paymentTypeTitle;
        private String employeeTitle;
        private String employeePhone;
        private String employeeImageUrl;
        /**
         * The order's service lines, each a quantity and an icon address; null when the key is
         * missing.
         */
        private List<ServiceDetail> serviceDetails;

        public String getOrderCode() {
            return orderCode;
        }

        public String getServiceTitle() {
            return serviceTitle;
        }

        public String getServiceTypeCode() {
            return serviceTypeCode;
        }

        public String getVisitDateTime() {
            return visitDateTime;
        }

        public String getCityArea() {
            return cityArea;
        }

        public String getDescription() {
            return description;
        }

        public int getNumber() {
            return number;
        }

        public int getDuration() {
            return duration;
        }

        public String getEmployeeGender() {
            return employeeGender;
        }

        public String getWashType() {
            return washType;
        }

        public Integer getFinalAmount() {
            return finalAmount;
        }

        public boolean getIsPaid() {
            return isPaid;
        }

        public String getPaymentTypeTitle() {
            return paymentTypeTitle;
        }

        public String getEmployeeTitle() {
            return employeeTitle;
        }

        public String getEmployeePhone() {
            return employeePhone;
        }

        public String getEmployeeImageUrl() {
            return employeeImageUrl;
        }

        public List<ServiceDetail> getServiceDetails() {
            return serviceDetails;
        }
    }
}
