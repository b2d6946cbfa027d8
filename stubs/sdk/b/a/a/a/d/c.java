/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.d;

/**
 * WebCredentials. The mailbox is reached with Basic credentials (user and password); a Windows
 * domain, which only NTLM would send, is accepted but not sent.
 */
public class c {
    private final String user;
    private final String pwd;

    public c(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    public c(String user, String pwd, String domain) {
        this(user, pwd);
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
