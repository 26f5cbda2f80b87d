package com.norrivex.zavosh.sepita.model;

import java.util.List;

/**
 * A rating sent for an order: stars, picked reason ids and a comment.
 */
public class PostOrderCommentRequst {

    private String orderCode;
    private String starNumber;
    private List<String> commentItems;
    private String commentDesc;

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setStarNumber(String starNumber) {
        this.starNumber = starNumber;
    }

    public void setCommentItems(List<String> commentItems) {
        this.commentItems = commentItems;
    }

    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }
}
