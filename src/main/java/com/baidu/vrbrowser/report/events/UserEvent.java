/*
 * User event payloads: an empty type, a page-count holder and a user-type holder, each with public
 * mutable int fields.
 */
package com.baidu.vrbrowser.report.events;

public class UserEvent {

    public static class UserEmptyEvent {
    }

    public static class PageNumberEvent {
        public int nPage; // 页面个数.

        public PageNumberEvent(int nPage) {
            this.nPage = nPage;
        }
    }

    /**
     * The user type is an int stored as given, with no range check.
     */
    public static class UserTypeEvent {
        public UserTypeEvent(int userType) {
            this.userType = userType;
        }

        public int userType;
    }

}
