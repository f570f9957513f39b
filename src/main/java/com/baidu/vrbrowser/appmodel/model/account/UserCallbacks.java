/*
 * Callback shapes that UserManager uses to hand back sex and age, update success and user-info
 * results; all but SexAgeListener carry a success flag.
 */
package com.baidu.vrbrowser.appmodel.model.account;

public interface UserCallbacks {

    public interface SexAgeCallback{
        public void onResult(int sex, int age, boolean bSuccess);
    }

    public interface BooleanCallback{
        public void onResult(boolean bSuccess);
    }

    public interface UserInfoCallback{
        public void onResult(String result, boolean bSuccess);
    }

    public interface SexAgeListener{
        public void onSexAgeLoaded(int sex, int age);
    }
}
