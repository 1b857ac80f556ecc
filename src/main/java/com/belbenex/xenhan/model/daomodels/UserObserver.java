/*
 * Keeps a local table of users looked up by userId; order sync uses it to store merchants and
 * attach them back to orders. Reads go through getUserById, which does a single-row query.
 * insertOrUpdate either inserts a new row or merges the incoming fields into the stored row and
 * saves it. One shared instance is created on demand and dropped by clear().
 */
package com.belbenex.xenhan.model.daomodels;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.dao.UserDao;
import com.belbenex.xenhan.util.Utils;

import java.util.List;

public class UserObserver {

    private static String TAG = UserObserver.class.getSimpleName();
    /**
     * Obtained from getUserDaoSession, not from the session that the order table uses.
     */
    private UserDao userDao;
    static UserObserver _sharedUserObserver = null;

    /**
     * Creates the shared instance on first use. After clear(), the next call builds a new one and
     * fetches the DAO again.
     */
    public static UserObserver getInstance(){
        if(_sharedUserObserver == null){
            _sharedUserObserver = new UserObserver();
        }
        return _sharedUserObserver;
    }

    public static void clear(){
        _sharedUserObserver = null;
    }

    public UserObserver(){
        this.userDao = ProjectApplication.getInstance().getUserDaoSession().getUserDao();
    }

    public void deleteAll(){
        this.userDao.deleteAll();
    }

    public void insertOrUpdate(BaseUser user){
        // getUserById returns null for a userId of 0 or less, so such users are always inserted
        // rather than merged.
        BaseUser oldUser = getUserById(user.getUserId());
        if(oldUser == null){
            this.userDao.insert(user);
        } else {
            // The stored row, not the argument, is written. Fields that the merge does not copy,
            // such as shipperId and merchantId, keep their stored values.
            updateUserInfoForUser(oldUser, user);
            this.userDao.update(oldUser);
        }
    }

    public BaseUser getUserById(long userId){
        // Only a positive userId is queried; otherwise null is returned without touching the
        // table.
        if(userId > 0) {
            List<BaseUser> users = this.userDao.queryBuilder().where(UserDao.Properties.userId.eq(userId)).limit(1).list();
            if (users != null && users.size() > 0) {
                return users.get(0);
            }
        }
        return null;
    }

    /**
     * Merges the incoming fields into the stored row and returns it, or returns null when no row
     * is stored. Unlike insertOrUpdate, nothing here writes the change back, and unlike
     * updateUserInfoForUser, it also copies shipperId and merchantId.
     */
    public BaseUser updateUserInfo(BaseUser user){
        BaseUser oldUser = getUserById(user.getUserId());
        if(oldUser != null) {
            // Each field is copied only when it differs from the incoming one; string fields are
            // compared through Utils.compareString.
            if(oldUser.getUserLike() != user.getUserLike()){
                oldUser.setUserLike(user.getUserLike());
            }
            if(oldUser.getUserDislike() != user.getUserDislike()){
                oldUser.setUserDislike(user.getUserDislike());
            }
            if(oldUser.getNbrOrder() != user.getNbrOrder()){
                oldUser.setNbrOrder(user.getNbrOrder());
            }
            if(!Utils.compareString(oldUser.getUserPhone(), user.getUserPhone())){
                oldUser.setUserPhone(user.getUserPhone());
            }
            if(!Utils.compareString(oldUser.getUserFacebook(), user.getUserFacebook())){
                oldUser.setUserFacebook(user.getUserFacebook());
            }
            if (!Utils.compareString(oldUser.getUserName(), user.getUserName())) {
                oldUser.setUserName(user.getUserName());
            }
            if (!Utils.compareString(oldUser.getUserAvatar(), user.getUserAvatar())) {
                oldUser.setUserAvatar(user.getUserAvatar());
            }
            if (oldUser.getRegisterTime() != user.getRegisterTime()) {
                oldUser.setRegisterTime(user.getRegisterTime());
            }
            if (!Utils.compareString(oldUser.getFacebookId(), user.getFacebookId())) {
                oldUser.setFacebookId(user.getFacebookId());
            }
            if (!Utils.compareString(oldUser.getFbid(), user.getFbid())) {
                oldUser.setFbid(user.getFbid());
            }
            if(oldUser.getShipperId() != user.getShipperId()){
                oldUser.setShipperId(user.getShipperId());
            }
            if(oldUser.getMerchantId() != user.getMerchantId()){
                oldUser.setMerchantId(user.getMerchantId());
            }
            if (!Utils.compareString(oldUser.getEmail(), user.getEmail())) {
                oldUser.setEmail(user.getEmail());
            }
            if(oldUser.getPrestige() != user.getPrestige()){
                oldUser.setPrestige(user.getPrestige());
            }
        }
        return oldUser;
    }

    /**
     * Copies onto oldUser the same fields as updateUserInfo, except shipperId and merchantId. It
     * does nothing when oldUser is null; otherwise user must not be null.
     */
    public void updateUserInfoForUser(BaseUser oldUser, BaseUser user){
        if (oldUser != null) {
            if(oldUser.getUserLike() != user.getUserLike()){
                oldUser.setUserLike(user.getUserLike());
            }
            if(oldUser.getUserDislike() != user.getUserDislike()){
                oldUser.setUserDislike(user.getUserDislike());
            }
            if(oldUser.getNbrOrder() != user.getNbrOrder()){
                oldUser.setNbrOrder(user.getNbrOrder());
            }
            if(!Utils.compareString(oldUser.getUserPhone(), user.getUserPhone())){
                oldUser.setUserPhone(user.getUserPhone());
            }
            if(!Utils.compareString(oldUser.getUserFacebook(), user.getUserFacebook())){
                oldUser.setUserFacebook(user.getUserFacebook());
            }
            if (!Utils.compareString(oldUser.getUserName(), user.getUserName())) {
                oldUser.setUserName(user.getUserName());
            }
            if (!Utils.compareString(oldUser.getUserAvatar(), user.getUserAvatar())) {
                oldUser.setUserAvatar(user.getUserAvatar());
            }
            if (oldUser.getRegisterTime() != user.getRegisterTime()) {
                oldUser.setRegisterTime(user.getRegisterTime());
            }
            if (!Utils.compareString(oldUser.getFacebookId(), user.getFacebookId())) {
                oldUser.setFacebookId(user.getFacebookId());
            }
            if (!Utils.compareString(oldUser.getFbid(), user.getFbid())) {
                oldUser.setFbid(user.getFbid());
            }
            if (!Utils.compareString(oldUser.getEmail(), user.getEmail())) {
                oldUser.setEmail(user.getEmail());
            }
            if(oldUser.getPrestige() != user.getPrestige()){
                oldUser.setPrestige(user.getPrestige());
            }
        }
    }
}
