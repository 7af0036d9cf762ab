// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): gives one
// share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new SocialService(descriptor);
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
