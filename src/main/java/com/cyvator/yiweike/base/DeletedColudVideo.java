package com.cyvator.yiweike.base;

/**
 * A cloud lecture chosen for deletion and its place in the list.
 */
public class DeletedColudVideo {
    private String fileId;
    /**
     * Index in the list at the time the lecture was chosen.
     */
    private int position;

    public DeletedColudVideo(String fileId, int position) {
        this.fileId = fileId;
        this.position = position;
    }

    /**
     * Returns the cloud fileId despite its name.
     */
    public String getFiled() {
        return fileId;
    }

    public int getPosition() {
        return position;
    }
}
