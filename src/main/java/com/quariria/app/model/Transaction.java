package com.quariria.app.model;

/**
 * One wallet transaction of the transaction history. transactionType is "Credit" for money
 * added; anything else is shown as a debit.
 */
public class Transaction {

    private final String transactionId;
    private final String transactionType;
    private final String description;
    private final String amount;
    private final String date;
    private final String status;
    private final String reason;

    public Transaction(String transactionId, String transactionType, String description, String amount,
                       String date, String status, String reason) {
        this.transactionId = transactionId;
        this.transactionType = transactionType;
        this.description = description;
        this.amount = amount;
        this.date = date;
        this.status = status;
        this.reason = reason;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    /** "success" for a completed transaction. */
    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
