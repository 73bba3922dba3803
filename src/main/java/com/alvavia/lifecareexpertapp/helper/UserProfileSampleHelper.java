/*
 * Supplies the IM SDK with display names and avatars for contacts. initProfileCallback must run
 * first: it stores a DatabaseHelper in a static field and installs the callback that reads it. For
 * the logged-in account, the callback uses MainActivity.headimageUrl with a blank name. For anyone
 * else, it reads the name and head image URL from the patient table by user id. modifyUserInfo
 * caches the results per user id in a static map.
 */
package com.alvavia.lifecareexpertapp.helper;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.db.TableName;

import java.util.HashMap;
import java.util.Map;

public class UserProfileSampleHelper {
    private static final String TAG = UserProfileSampleHelper.class.getSimpleName();

    public static void initProfileCallback() {
    	databaseHelper = new DatabaseHelper(MyApplication.getContext());
        YWIMKit imkit = LoginSampleHelper.getInstance().getIMKit();
        YWContactManager contactManager = imkit.getIMCore().getContactManager();
        contactManager.setContactProfileCallback(new IYWContactProfileCallback() {

            @Override
            public Intent onShowProfileActivity(String userId) {

                // Returning null provides no custom profile screen for any user.
                return null;
            }

            @Override
            public IYWContact onFetchContactInfo(String userId) {
                // 提供给IMSDK内部使用的联系人资料：自己用当前头像，患者从本地数据库读取
            	System.out.println("id---"+userId);
                UserInfo userProfile = null;
                try {
                    // The logged-in account always gets a single space as its name; only other
                    // users are looked up in the database.
                    String userName = " ";
                    String headImageUrl;
                    if(MainActivity.openIMAccount.equals(userId)){
                        headImageUrl = MainActivity.headimageUrl;
                    }else{
                        userName = databaseHelper
                                .selectPatientNameById(TableName.PATIENT_TABLE, userId);
                        headImageUrl = databaseHelper
                                .selectHeadImageUrlById(TableName.PATIENT_TABLE, userId);
                    }
                    // If any step throws, including the equals call or a database lookup, the
                    // exception is dropped and null is returned.
                    userProfile = modifyUserInfo(userId, userName,headImageUrl);
                } catch (Exception e) {
                }
                return userProfile;
            }

        });
    }
    
    

    private static Map<String,UserInfo> mUserInfo = new HashMap<String, UserInfo>();
    private static DatabaseHelper databaseHelper;
    
    /**
     * A cached entry is replaced only when its nickname is null. Example: the first call for id p1
     * with name A caches A. A later call with name B still returns A, and a new avatar is ignored
     * too.
     */
    private static UserInfo modifyUserInfo(String userid, String nickName, String avatarPath) {
        UserInfo userInfo = mUserInfo.get(userid);
        if(userInfo == null){
            userInfo = new UserInfo(nickName,avatarPath);
            mUserInfo.put(userid,userInfo);
        } else {
            if(userInfo.mUserNick == null){
                userInfo = new UserInfo(nickName,avatarPath);
                mUserInfo.put(userid,userInfo);
            }
        }
        return userInfo;
    }

    /**
     * Only the name and avatar are carried; getAppKey and getUserId always return null.
     */
    private static class UserInfo implements IYWContact {

        private String mUserNick;       //透传的userProfile
        private String mAvatarPath;  //透传的userProfile

        public UserInfo(String userNick, String avatarPath) {
            super();
            mUserNick = userNick;
            mAvatarPath = avatarPath;
        }

        @Override
        public String getAppKey() {
            return null;
        }

        @Override
        public String getUserId() {
            return null;
        }

        @Override
        public String getAvatarPath() {
            return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }
    }
}
