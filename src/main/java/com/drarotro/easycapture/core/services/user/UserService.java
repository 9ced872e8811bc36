/*
 * Authenticates users by login. getUserFromLoginPassword checks only the password stored for the
 * local user. checkUserAuthentication first looks the user up, then chooses how to verify the
 * password by user type: DMS users are checked against the configured document management service,
 * and CAPTURE users against their stored password.
 */
package com.drarotro.easycapture.core.services.user;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.dms.IDMSService;

public class UserService {

    // ----------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------
    private final UserDAO userDAO;
    private final IDMSService dmsService;
    private final DMSConfigDAO dmsConfigDAO;

    @Inject
    public UserService(UserDAO userDAO, IDMSService dmsService, DMSConfigDAO dmsConfigDAO){
        this.userDAO = userDAO;
        this.dmsService = dmsService;
        this.dmsConfigDAO = dmsConfigDAO;

    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    /**
     * @return an user if login and password matches. (WARNING: SHOULDN'T BE TO SEND TO CLIENT)
     */
    public User getUserFromLoginPassword(String login, String password){
        // Either value being null fails straight away, without querying the DAO.
        if(login == null || password == null){
            return null;
        }
        User finalUser = this.userDAO.getUsersFromLogin(login);
        if(finalUser != null && finalUser.checkPassword(password)){
            return finalUser;
        } else {
            return null;
        }
    }

    /**
     * Returns the user only when the check for that user's type passes; an unknown login, a failed
     * check or any other user type gives null.
     */
    public User checkUserAuthentication(String pLogin, String pMdp) {
        User user = this.userDAO.getUsersFromLogin(pLogin);
        if (user == null) {
            return null;
        }
        switch (user.getUserType()) {
            case DMS:
                // The DMS configuration is loaded and pushed into the service on every DMS login,
                // so a changed configuration takes effect at the next check.
                DMSConfig dmsConf = this.dmsConfigDAO.getDMSConfig();
                if (dmsConf != null) {
                    this.dmsService.initDMSConfig(dmsConf);
                    if (this.dmsService.checkUserAuthentification(pLogin, pMdp)) {
                        return user;
                    }
                }
                // With no DMS configuration stored, DMS users cannot log in at all.
                return null;
            case CAPTURE:
                if (user.checkPassword(pMdp)) {
                    return user;
                }
                return null;
            default:
                return null;
        }
    }


}
