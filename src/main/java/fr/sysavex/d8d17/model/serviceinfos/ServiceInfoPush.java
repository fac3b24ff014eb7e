/*
 * Push settings from the config: a server address and a key, the key returned through getPushKey.
 */
package fr.sysavex.d8d17.model.serviceinfos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Model of the ServiceInfoPush
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ServiceInfoPush {

    private String pushServer;
    private String key;

    public String getPushServer() {
        return pushServer;
    }

    public String getPushKey() {
        return key;
    }

}
