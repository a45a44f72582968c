/*
 * Holds one passbook entry: a signed amount (negative for a debit, such as -250 for a trip), its
 * text and a timestamp string. All three are set only in the constructor and are only read through
 * the getters.
 */
package com.garnevio;

/**
 * One credit transaction of the passbook.
 */
class Transaction {
    private double amt;
    private String text, timestamp;

    Transaction(double amt, String text, String timestamp) {
        this.amt = amt;
        this.text = text;
        this.timestamp = timestamp;
    }

    double getAmt() {
        return amt;
    }

    String getText() {
        return text;
    }

    String getTimestamp() {
        return timestamp;
    }
}
