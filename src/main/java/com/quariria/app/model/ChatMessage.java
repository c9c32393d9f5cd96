package com.quariria.app.model;

/**
 * One row of a one-to-one chat as the chat screen shows it: the stored message columns plus the
 * transfer state of an attached file. Several values are read under other names than they are
 * set: the message text (getMessageText), the upload path (getFilePath), the time (getDate), the
 * file name (getFileName) and the thumbnail status
 * (getThumbnailState).
 */
public class ChatMessage {

    private long time;
    private int isSender;
    private String message;
    private String uploadFilePath;
    private int messageType;
    private String chatId;
    private String chatFileName;
    private String thumbnailKey;
    private int status;
    private String destinationNumber;
    private int thumbnailStatus;
    private boolean transferring;
    private int transferProgress;
    private boolean paused;

    public void setTime(long time) {
        this.time = time;
    }

    /** Time of the message in epoch milliseconds. */
    public long getDate() {
        return time;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    public int getIsSender() {
        return isSender;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageText() {
        return message;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getFilePath() {
        return uploadFilePath;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatFileName(String chatFileName) {
        this.chatFileName = chatFileName;
    }

    public String getFileName() {
        return chatFileName;
    }

    public void setThumbnailKey(String thumbnailKey) {
        this.thumbnailKey = thumbnailKey;
    }

    public String getThumbnailKey() {
        return thumbnailKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public void setThumbnailStatus(int thumbnailStatus) {
        this.thumbnailStatus = thumbnailStatus;
    }

    public int getThumbnailState() {
        return thumbnailStatus;
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public boolean isTransferring() {
        return transferring;
    }

    public void setTransferProgress(int transferProgress) {
        this.transferProgress = transferProgress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
