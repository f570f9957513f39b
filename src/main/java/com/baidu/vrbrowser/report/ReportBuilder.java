/*
 * Owns one instance of each data-report handler and switches them on and off together. getInstance
 * lazily creates the shared builder. initModules constructs every reporter and calls register2 on
 * it. releaseModules calls unregister2 on each reporter still held and then drops the reference.
 * Calls should pair up: initModules, then releaseModules, before any second initModules.
 */
package com.baidu.vrbrowser.report;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.handlers.AdvertiseReporter;
import com.baidu.vrbrowser.report.handlers.AppDownloadReporter;
import com.baidu.vrbrowser.report.handlers.AppPageReporter;
import com.baidu.vrbrowser.report.handlers.AppStartupReporter;
import com.baidu.vrbrowser.report.handlers.AppTimeUsingReporter;
import com.baidu.vrbrowser.report.handlers.BookmarkReporter;
import com.baidu.vrbrowser.report.handlers.BrandZoneReporter;
import com.baidu.vrbrowser.report.handlers.CommonReporter;
import com.baidu.vrbrowser.report.handlers.FeedReporter;
import com.baidu.vrbrowser.report.handlers.GamePageReporter;
import com.baidu.vrbrowser.report.handlers.HomePageReporter;
import com.baidu.vrbrowser.report.handlers.LoginShareReporter;
import com.baidu.vrbrowser.report.handlers.MinePageReporter;
import com.baidu.vrbrowser.report.handlers.NavigatePageReporter;
import com.baidu.vrbrowser.report.handlers.SearchReporter;
import com.baidu.vrbrowser.report.handlers.SecondaryReporter;
import com.baidu.vrbrowser.report.handlers.VideoPageReporter;
import com.baidu.vrbrowser.report.handlers.WebPageReporter;
import com.baidu.vrbrowser.report.handlers.WelcomeReporter;
import com.baidu.vrbrowser.report.handlers.NotificationReporter;
import com.baidu.vrbrowser.report.handlers.PushMessageReporter;

public class ReportBuilder {
    private static final String TAG = "ReportBuilder";
    /**
     * Created by the first getInstance call and returned by every later one; nothing in this class
     * resets it to null.
     */
    private static ReportBuilder instance;

    /**
     * A non-null field is the only record here that its reporter was registered, and it is how
     * releaseModules finds that reporter to unregister it.
     */
    private AppStartupReporter appStartupReporter;
    private WelcomeReporter welcomeReporter;
    private AppTimeUsingReporter appTimeUsingReporter;
    private HomePageReporter homePageReporter;
    private VideoPageReporter videoPageReporter;
    private AppPageReporter appPageReporter;
    private GamePageReporter gamePageReporter;
    private MinePageReporter minePageReporter;
    private NavigatePageReporter navigatePageReporter;
    private SearchReporter searchReporter;
    private LoginShareReporter loginShareReporter;
    private CommonReporter commonReporter;
    private FeedReporter feedReporter;
    private SecondaryReporter secondaryReporter;
    private BrandZoneReporter brandZoneReporter;
    private PushMessageReporter pushMessageReporter;
    private NotificationReporter notificationReporter;
    private AdvertiseReporter advertiseReporter;
    private AppDownloadReporter appDownloadReporter;
    private BookmarkReporter bookmarkReporter;
    private WebPageReporter webPageReporter;

    /**
     * Returns the same builder on every call. Creating the builder does not construct or register
     * any reporter, so initModules must still be called.
     */
    public static ReportBuilder getInstance() {
        if (instance == null) {
            instance = new ReportBuilder();
        }
        return instance;
    }

    /**
     * Creates 21 reporters, each followed at once by its register2 call. A second call without
     * releaseModules in between overwrites the fields, so the earlier reporters stay registered
     * and releaseModules can no longer reach them. If a constructor or register2 throws, the
     * reporters before it stay registered and the later fields keep their previous values.
     */
    public void initModules() {
        Logger2.debug(TAG, "ReportBuilder! Init all data report modules here!");
        // Order matches the field declarations. A new reporter needs a field, a
        // construct-and-register pair here, and a matching block in releaseModules.
        appStartupReporter = new AppStartupReporter();
        appStartupReporter.register2();

        welcomeReporter = new WelcomeReporter();
        welcomeReporter.register2();

        appTimeUsingReporter = new AppTimeUsingReporter();
        appTimeUsingReporter.register2();

        homePageReporter = new HomePageReporter();
        homePageReporter.register2();

        videoPageReporter = new VideoPageReporter();
        videoPageReporter.register2();

        appPageReporter = new AppPageReporter();
        appPageReporter.register2();

        gamePageReporter = new GamePageReporter();
        gamePageReporter.register2();

        minePageReporter = new MinePageReporter();
        minePageReporter.register2();

        navigatePageReporter = new NavigatePageReporter();
        navigatePageReporter.register2();

        searchReporter = new SearchReporter();
        searchReporter.register2();

        loginShareReporter = new LoginShareReporter();
        loginShareReporter.register2();

        commonReporter = new CommonReporter();
        commonReporter.register2();

        feedReporter = new FeedReporter();
        feedReporter.register2();

        secondaryReporter = new SecondaryReporter();
        secondaryReporter.register2();

        brandZoneReporter = new BrandZoneReporter();
        brandZoneReporter.register2();

        pushMessageReporter = new PushMessageReporter();
        pushMessageReporter.register2();

        notificationReporter = new NotificationReporter();
        notificationReporter.register2();

        advertiseReporter = new AdvertiseReporter();
        advertiseReporter.register2();

        appDownloadReporter = new AppDownloadReporter();
        appDownloadReporter.register2();

        bookmarkReporter = new BookmarkReporter();
        bookmarkReporter.register2();

        // Once this line returns, all 21 fields are non-null, provided no earlier call threw.
        webPageReporter = new WebPageReporter();
        webPageReporter.register2();
    }

    /**
     * Each block checks for null before unregistering, so calling this before initModules, or
     * twice in a row, does nothing beyond the log line. Clearing each field after unregister2
     * marks that reporter as released, so a repeated call does not unregister it again.
     */
    public void releaseModules() {
        Logger2.debug(TAG, "ReportBuilder! UnInit all data report modules here!");
        // unregister2 runs before the field is cleared. If it throws, the field keeps its reporter
        // and a later releaseModules tries that reporter again.
        if (appStartupReporter != null) {
            appStartupReporter.unregister2();
            appStartupReporter = null;
        }
        if (welcomeReporter != null) {
            welcomeReporter.unregister2();
            welcomeReporter = null;
        }

        if (appTimeUsingReporter != null) {
            appTimeUsingReporter.unregister2();
            appTimeUsingReporter = null;
        }

        if (homePageReporter != null) {
            homePageReporter.unregister2();
            homePageReporter = null;
        }

        if (videoPageReporter != null) {
            videoPageReporter.unregister2();
            videoPageReporter = null;
        }

        if (appPageReporter != null) {
            appPageReporter.unregister2();
            appPageReporter = null;
        }

        if (gamePageReporter != null) {
            gamePageReporter.unregister2();
            gamePageReporter = null;
        }

        if (minePageReporter != null) {
            minePageReporter.unregister2();
            minePageReporter = null;
        }

        if (navigatePageReporter != null) {
            navigatePageReporter.unregister2();
            navigatePageReporter = null;
        }

        if (searchReporter != null) {
            searchReporter.unregister2();
            searchReporter = null;
        }

        if (loginShareReporter != null) {
            loginShareReporter.unregister2();
            loginShareReporter = null;
        }

        if (commonReporter != null) {
            commonReporter.unregister2();
            commonReporter = null;
        }

        if (feedReporter != null) {
            feedReporter.unregister2();
            feedReporter = null;
        }

        if (secondaryReporter != null) {
            secondaryReporter.unregister2();
            secondaryReporter = null;
        }

        if (brandZoneReporter != null) {
            brandZoneReporter.unregister2();
            brandZoneReporter = null;
        }

        // notificationReporter is released before pushMessageReporter, the reverse of their order
        // in initModules; every other reporter is released in its registration order.
        if (notificationReporter != null) {
            notificationReporter.unregister2();
            notificationReporter = null;
        }

        if (pushMessageReporter != null) {
            pushMessageReporter.unregister2();
            pushMessageReporter = null;
        }

        if (advertiseReporter != null) {
            advertiseReporter.unregister2();
            advertiseReporter = null;
        }

        if (appDownloadReporter != null) {
            appDownloadReporter.unregister2();
            appDownloadReporter = null;
        }

        if (bookmarkReporter != null) {
            bookmarkReporter.unregister2();
            bookmarkReporter = null;
        }

        // webPageReporter is released last, as it was registered last. When this block completes
        // normally, every reporter field is null.
        if (webPageReporter != null) {
            webPageReporter.unregister2();
            webPageReporter = null;
        }
    }
}
