/*
 * Shows the search suggestions for one tag in a list and turns taps on them into navigation.
 * onCreate reads tagId and searchPageFrom from the arguments. updateSugList swaps in a new
 * SugAdapter or shows the no-result view, and may run before the view exists, so onViewCreated
 * attaches any adapter built earlier. A tap rebuilds the row's visible text, reports it, and hands
 * the position to the SearchPresenter singleton only when the network is up. playVideo, openApp,
 * openLive and openUrl each start the matching screen, or post a Unity launch event.
 */
package com.baidu.vrbrowser2d.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchSugFragment extends Fragment
        implements AdapterView.OnItemClickListener, SearchContract.SearchTag {
    /**
     * Runtime simple class name, used as the log tag here and by the inner SugAdapter.
     */
    private String tag = getClass().getSimpleName();
    private ListView sugList;
    private TextView noResultView;
    private SugAdapter sugAdapter;
    private int tagId = 0;
    /**
     * Both defaults are overwritten in onCreate; Bundle.getInt returns 0 for a missing key, so a
     * missing searchPageFrom becomes 0, not 1.
     */
    private int searchPageFrom = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        tagId = getArguments().getInt("tagId");
        searchPageFrom = getArguments().getInt("searchPageFrom");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_tag_base, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug(tag, "onViewCreated + " + this.toString());
        sugList = (ListView) view.findViewById(R.id.search_sug_list);
        sugList.setOnItemClickListener(this);
        // Covers the case where updateSugList ran before the view existed, or where the view was
        // rebuilt while the adapter field survived.
        if (sugAdapter != null) {sugList.setAdapter(sugAdapter);}
        noResultView = (TextView) view.findViewById(R.id.search_sug_without_result);
    }


    /**
     * Clicks never use the presenter; they always go through SearchPresenter.getInstance().
     */
    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
    }

    @Override
    public void updateSugList(List list) {
        // The list must be non-null; the null checks on the views allow this call before
        // onViewCreated has found them.
        if (list.isEmpty()) {
            if (sugList != null) {sugList.setVisibility(View.GONE);}
            if (noResultView != null) {noResultView.setVisibility(View.VISIBLE);}
        } else {
            if (sugList != null) {sugList.setVisibility(View.VISIBLE);}
            if (noResultView != null) {noResultView.setVisibility(View.GONE);}
            // A detached fragment has no host and getActivity() would be null, so no adapter is
            // built and any earlier adapter stays in place.
            if (getHost() != null) {
                // The raw list goes to an adapter typed for SearchPresenter.SearchSuggestion, so
                // every element must be one, or convert throws ClassCastException.
                sugAdapter = new SugAdapter(getActivity(), list, R.layout.search_list_item);
                if (sugList != null) {sugList.setAdapter(sugAdapter);}
            }
        }
    }

    @Override
    public void refreshSugList() {
        // Does nothing until a non-empty list has produced an adapter.
        if (sugAdapter != null) {
            sugAdapter.notifyDataSetChanged();
        }
    }

     @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.debug(tag, String.format("item %d clicked, id is: %d", position, id));

        // Rebuilds the text exactly as convert split it, before + keyword + after: "the " +
        // "matrix" + " trailer" gives "the matrix trailer".
        TextView leftText = (TextView) view.findViewById(R.id.search_sug_text_left);
        TextView keyText = (TextView) view.findViewById(R.id.search_sug_text_key_word);
        TextView rightText = (TextView) view.findViewById(R.id.search_sug_text_right);
        StringBuilder text = new StringBuilder();
        text.append(leftText.getText())
                .append(keyText.getText())
                .append(rightText.getText());

        // Stays empty when the host is not a SearchActivity.
        String curInput = "";
        if (getActivity() != null && getActivity() instanceof SearchActivity) {
            SearchActivity activity = (SearchActivity) getActivity();
            curInput = activity.getInputText();
        }

        int searchWordFrom = SearchPresenter.getInstance().getSearchFrom();
        // The rank is 1-based (position 0 is reported as 1), and the report goes out before the
        // network check, so offline taps are still reported.
        SearchPresenter.getInstance().reportSearchEvent( searchPageFrom, text.toString(), searchWordFrom, position + 1, curInput );

        // Offline, only a toast is shown and no navigation happens.
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.makeText(getContext(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            SearchPresenter.getInstance().onSuggestionClick(tagId, position, id);
        }
    }

    @Override
    public void playVideo(long videoId, ArrayList<Integer> ids, String name) {
        Bundle bundle = new Bundle();
        // The cast keeps only the low 32 bits of videoId.
        bundle.putInt("videoId", (int) videoId);
        bundle.putInt("pageFrom", 4);
        bundle.putString("videoName", name);
        Intent intent = new Intent(getActivity(), VideoPreviewDetailActivity.class);
        // putExtras merges the bundle into the intent, so the id list and the bundle values arrive
        // as sibling extras.
        intent.putExtra("videoIdList", ids);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openApp(int appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("appId", appId);
        // The mode is sent as an enum ordinal, so the receiver must decode it with the same enum
        // order.
        bundle.putInt("AppMode", AppPageStatisticEvent.AppMode.AppMode_Default.ordinal());
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openLive(String url, String name) {
        // Builds the param string {"scene":"SiteScene","siteurl":url,"sitetitle":name} for the
        // Unity scene.
        JsonObject body = new JsonObject();
        body.addProperty("scene", "SiteScene");
        body.addProperty("siteurl", url);
        body.addProperty("sitetitle", name);

        Bundle extras = new Bundle();
        extras.putString("param", body.toString());
        extras.putInt("activityFrom", 1);
        extras.putString("titleFrom", name);
        // Nothing is launched here; the event goes to whatever subscriber is registered on the
        // default EventBus, tagged with the search source.
        UnityLaunchEvent event = new UnityLaunchEvent(getActivity(), extras, CommonStatisticEvent.EnterUnity.Source.kSearch);
        EventBus.getDefault().post(event);
    }

    @Override
    public void openUrl(String url, int webpagesource) {
        // A detached fragment skips silently, and any exception from startActivity is printed and
        // swallowed.
        try {
            Context context = getActivity();
            if (context != null) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("viewUrl", url);
                intent.putExtra("webpagesource", webpagesource);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared as an inner class so it can use the fragment's log tag; each row shows a type icon
     * and three text pieces.
     */
    class SugAdapter extends CommonAdapter<SearchPresenter.SearchSuggestion> {
        private final List<SearchPresenter.SearchSuggestion> items;

        SugAdapter(final Context context,
                   final List<SearchPresenter.SearchSuggestion> items,
                   final int layoutId) {
            super(context, items, layoutId);
            this.items = items;
        }

        @Override
        public void convert(ViewHolder holder, SearchPresenter.SearchSuggestion item) {
            ImageView imageView = (ImageView) holder.findView(R.id.search_sug_image);

            // Chooses the row icon by suggestion type; an unrecognised type logs an error and
            // returns before any text is set.
            if (item.getType() == SearchPresenter.SugType.SUG_VIDEO) {
                imageView.setBackgroundResource(R.drawable.sug_icon_video);
            } else if (item.getType() == SearchPresenter.SugType.SUG_APP) {
                imageView.setBackgroundResource(R.drawable.sug_icon_app);
            } else if (item.getType() == SearchPresenter.SugType.SUG_WEBSITE) {
                imageView.setBackgroundResource(R.drawable.sug_icon_website);
            } else if (item.getType() == SearchPresenter.SugType.SUG_LIVE) {
                imageView.setBackgroundResource(R.drawable.sug_icon_live);
            } else if (item.getType() == SearchPresenter.SugType.SUG_PIC) {
                imageView.setBackgroundResource(R.drawable.sug_icon_pic);
            } else if (item.getType() == SearchPresenter.SugType.SUG_SEARCH) {
                imageView.setBackgroundResource(R.drawable.sug_icon_search);
            } else {
                Logger2.error(tag, "invalid sug type in list.");
                return;
            }

            // The three views hold the text before the match, the matched keyword and the text
            // after it; onItemClick joins them in this order.
            TextView keyWord = (TextView) holder.findView(R.id.search_sug_text_left);
            keyWord.setText(item.getBefore());
            TextView goalText = (TextView) holder.findView(R.id.search_sug_text_key_word);
            goalText.setText(item.getKeyWord());
            TextView dueText = (TextView) holder.findView(R.id.search_sug_text_right);
            dueText.setText(item.getAfter());
        }
    }
}
