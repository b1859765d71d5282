package app.remoteconfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEndpoint {
    public String name;
    public String endpoint;

    public ServerEndpoint(String name, String endpoint) {
        this.name = name;
        this.endpoint = endpoint;
    }

    /**
     * On a missing key or a null object, the unset fields stay null. name can be set while
     * endpoint stays null.
     */
    public ServerEndpoint(JSONObject jsonObject) {
        try {
            this.name = jsonObject.getString("name");
            this.endpoint = jsonObject.getString("endpoint");
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }
}
