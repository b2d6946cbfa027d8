package com.melletix.k9.contacts;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

public class EmailSettingsHelper {
	
	 private static final String TAG = EmailSettingsHelper.class.getSimpleName();
	/**
	 * Whether this account is a email defined in org settings. 
	 * 
	 * @param account email account
	 * @return true if org settings contain email settings for the account's domain
	 */
	public static boolean isOrganizationEmail(Account account){
	    String emailAddress = account.getEmail();
	    if(K9.organizationSettingsMap == null
	            || TextUtils.isEmpty(emailAddress)) {
	    	return false;
	    }
		
		EmailSettings emailSettings = findEmailSettings(emailAddress);
		return emailSettings != null;
	}

	/**
	 * Which type of settings this account should apply.
	 * @param account email account
	 * @return 1 for the org email server, 2 for the default server, 0 otherwise
	 */
	public static int getSettingsType(Account account){
	    // Returns 1 when the org settings carry incoming settings and 2 when only fallback
	    // settings exist. Returns 0 when neither exists or no settings match.
	    int type = 0;
	    String emailAddress = account.getEmail();
        if(K9.organizationSettingsMap == null
                || TextUtils.isEmpty(emailAddress)) {
            return type;
        }
		
		EmailSettings emailSettings = findEmailSettings(emailAddress);
		if(emailSettings != null) {
			// use org email server
			if (emailSettings.incomingSettings != null) {
				type = 1;
			} else if(emailSettings.fallbackIncomingSettings != null) {
				// use default server
				type = 2;
			}
		}
		
		return type;
	}

	/**
	 * Whether the specified incoming email server should be secure
	 * 
	 * @param account email account
	 * @return 2 if secure, 0 if not, -1 if no email settings apply
	 */
	public static int getSecurityType(Account account){
	    // The value -1 keeps "no org settings apply" apart from 0, which means not secure.
	    int type = -1;
        String emailAddress = account.getEmail();
        if(K9.organizationSettingsMap == null
                || TextUtils.isEmpty(emailAddress)) {
            return type;
        }
        
		EmailSettings emailSettings = findEmailSettings(emailAddress);
		
		if(emailSettings != null) {
			if (emailSettings.incomingSettings != null) {
				type = emailSettings.incomingSettings.secure ? 
						2 : 0;
			} else if(emailSettings.fallbackIncomingSettings != null) {
				type = emailSettings.fallbackIncomingSettings.secure ?
						2 : 0;
			} else {
				// Matching settings with no incoming server data count as secure.
				type = 2;
			}
		}
		
		return type;
	}

	/**
	 * Whether the specified smtp email server should be secure
	 * 
	 * @param account email account
	 * @return 2 if secure, 0 if not, -1 if no email settings apply
	 */
	public static int getMailSecurityType(Account account) {
	    int type = -1;
        String emailAddress = account.getEmail();
        if(K9.organizationSettingsMap == null
                || TextUtils.isEmpty(emailAddress)) {
            return type;
        }
        
		EmailSettings emailSettings = findEmailSettings(emailAddress);
		
		if(emailSettings != null) {
			if (emailSettings.outgoingSettings != null) {
				type = emailSettings.outgoingSettings.secure ? 
						2 : 0;
			} else {
				// Matching settings with no outgoing server data count as secure.
				type = 2;
			}
		}
		
		return type;
	}
	
	
	/**
	 * Find email setting
	 * @param emailAddress
	 * @return {@link EmailSettings}
	 */
	@Nullable
	public static EmailSettings findEmailSettings(String emailAddress) {
		if(CollectionUtils.isEmpty(K9.organizationSettingsMap)) {
			return null;
		}
		
		if(TextUtils.isEmpty(emailAddress)) {
			return null;
		}
		
		String name = null;
		try {
			name = emailAddress.split("@")[1];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Domains are compared case-insensitively. The first match in the map's iteration order
		// wins.
		for(OrganizationSettings homeSettings : K9.organizationSettingsMap.values()) {
			if(homeSettings != null) {
				for(EmailSettings emailSettings :  homeSettings.emailSettings ) {
					if(emailSettings != null && name.equalsIgnoreCase(emailSettings.domain)) {
						return emailSettings;
					} 
				}
				
			}
		}
		
		return null;
		
	}
	
}
