/*
 * Wraps the GdSigns remote supervisor authorization in shorter overloads and shows multi-line
 * messages. Every overload that takes uauth passes true as the third argument to chk_autho_remote.
 */
package com.norsarel.asr;

/**
 * Autorización Funcional al Supervisor
 */
public class Signs extends GdSigns {

    public static ErrorCode supervisorAuthorization(String message) {
        return chk_autho_remote(message, null);
    }
    
    public static ErrorCode supervisorAuthorization(String uauth, String message, int key) {
        return chk_autho_remote(uauth,message,true,key);
    }

    public static ErrorCode supervisorAuthorization(String uauth, String message, int key, Item ptr) {
        return chk_autho_remote(uauth,message,true,key,ptr);
    }

    public static ErrorCode supervisorAuthorization(String uauth, String message, int key, Item ptr, int line) {
        return chk_autho_remote(uauth,message,true,key,ptr,line);
    }
    
    /**
     * Each line has its own '#' turned into '*' and is followed by '#', so ["A#1","B"] becomes
     * "A*1#B#"; the result of showMessage is returned.
     */
    public static int showMultilineMessage(String[] message) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i< message.length;i++) {
            sb.append(message[i].replace('#', '*')).append('#');
        }
        return GdSigns.gui.showMessage(sb.toString(), 3, false);
    }
}
