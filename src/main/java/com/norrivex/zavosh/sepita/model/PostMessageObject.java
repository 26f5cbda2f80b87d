/*
 * A support message made of a subject and a body, which has setters only and is filled before it
 * is serialized.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * A support message.
 */
public class PostMessageObject {

    private String subject;
    private String body;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
