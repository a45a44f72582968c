// Stand-in for an in-app message's campaign data (no registry here serves In-App Messaging).
package com.google.firebase.inappmessaging.model;

public class CampaignMetadata {

    private final boolean isTestMessage;

    public CampaignMetadata(boolean isTestMessage) {
        this.isTestMessage = isTestMessage;
    }

    public boolean getIsTestMessage() {
        return isTestMessage;
    }
}
