/*
 * Maps the wire "type" string to a message kind: "sync" gives 1, "directmsg" gives 2, and anything
 * else, null included, gives -1.
 */
package com.zendara.sdk.im.gcm.protocol.message;

public class MessageTypes {
    
    public static class MessageTypeParser {
    	
        public static int parseType(String type) {
            if ("sync".equals(type)) {
                return 1;
            } else if ("directmsg".equals(type)) {
                return 2;
            } else {
                return -1;
            }
        }
    }
}
