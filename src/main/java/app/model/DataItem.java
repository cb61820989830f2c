package app.model;

import java.io.Serializable;

public class DataItem implements Serializable {

    private int serverId;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }


}
