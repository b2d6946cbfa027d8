/*
 * Picks the account identity a message was addressed to. It takes the first TO recipient that
 * matches one of the account's identities, then the first matching CC recipient, and otherwise the
 * account's first identity. A MessagingException while reading recipients is logged and also falls
 * back to identity 0.
 */
package com.melletix.k9.contacts;

import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.Identity;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Message.RecipientType;
import com.melletix.k9.mail.MessagingException;

public class IdentityResolver {

    public static Identity findIdentity(Account account, Message m)
    {
        Identity identity = null;
        
        try {
            for (Address addr : m.getRecipients(RecipientType.TO)) {
                identity = account.getIdentityFor(addr);
                if (identity != null)
                    break;
            }            
            
            // CC is searched only when no TO recipient matched, so a TO match always wins over a
            // CC match.
            if (identity == null)
            {
                Address[] addrs = m.getRecipients(RecipientType.CC);
                if (addrs.length > 0)
                {
                    for (Address addr : addrs) {
                        identity = account.getIdentityFor(addr);
                        if (identity != null)
                            break;
                    }
                }
            }                                  
            
        } catch (MessagingException e) {
            Log.w("k9", "Error finding the identity this message was sent to", e);
        }
                
        if (identity == null)
        {
            identity = account.getIdentity(0);
        }
        
        return identity;
    }
}
