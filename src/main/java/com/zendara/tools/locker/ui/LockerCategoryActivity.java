/*
 * Lets the user pick a language key and which of that key's news categories to show, then saves
 * the choice. onCreate builds the views, then initData wires a NewsCoordinator whose callbacks
 * fill the shared categories map, falling back to a list built from resources. A copy() of every
 * loaded item goes into selectedCategories as a snapshot of the loaded state. The grid shows the
 * items of selectedKey and toggles their chosen flag, keeping at least three chosen, while the
 * list switches selectedKey. The next button saves only when the key or a chosen flag differs from
 * what was loaded, and in the first-run flow leads on to LockerCentsActivity.
 */
package com.zendara.tools.locker.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.base.widget.CarrierPreference;
import com.zendara.core.app.App;
import com.zendara.tools.util.DensityUtils;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.welroro.locker.NewsCallback;
import com.welroro.locker.NewsCoordinator;
import com.welroro.locker.NewsLoader;
import com.welroro.locker.parser.OptionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LockerCategoryActivity extends ProcessBaseActivity implements View.OnClickListener, OnItemClickListener {
    private GridView gridView;
    private Button nextButton;
    private TextView titleView;
    private ListView listView;

    private NewsLoader preferenceStore;
    private NewsCoordinator categoryLoader;

    private boolean fromSetting;
    /**
     * selectedKey is the key the grid and list currently show; defaultKey is the key as loaded or
     * stored, and onClick compares the two to decide whether to save.
     */
    private String selectedKey = "";
    private String defaultKey = "";
    /**
     * Keyed by language key, each list holding that key's category items; both adapters hold this
     * same instance, so changes to it need only notifyDataSetChanged.
     */
    private ArrayMap<String, List<OptionItem>> categories;
    // Copies of the loaded items, used to detect whether the selection changed
    private ArrayMap<String, List<OptionItem>> selectedCategories;
    private CategoryGridAdapter gridAdapter;
    private CategoryListAdapter listAdapter;

    /**
     * Pass true when opening from settings; false switches the screen to the first-run flow, with
     * a next button and no back button.
     */
    public final static void start(Context context, boolean isFromSetting) {
        Intent intent = new Intent(context, LockerCategoryActivity.class);
        intent.putExtra("isFromSetting", isFromSetting);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle object) {
        // The window flags are added before the content view is set.
        setTransparentStatusBar();
        super.onCreate(object);
        setContentView(R.layout.activity_locker_category);
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);

        gridView = (GridView)findViewById(R.id.gv_categories);
        titleView = (TextView)findViewById(R.id.tv_language_title);
        titleView.setText(getString(R.string.locker_setting_group_news) +" "+ getString(R.string.language_title));

        ((TextView)findViewById(R.id.tv_categorie_title)).setText(
                getString(R.string.locker_setting_group_news) +" "+
                        getString(R.string.locker_setting_item_news_categories));

        listView = (ListView)findViewById(R.id.lv_lang);
        nextButton = (Button)findViewById(R.id.ll_setting_button);
        nextButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // The first-run texts, hidden back button and 16 dp title margin are applied only when the
        // extra is present and false.
        if(extras != null){
            fromSetting = extras.getBoolean("isFromSetting");
            if(!fromSetting){
                this.findViewById(R.id.back).setVisibility(View.GONE);
                nextButton.setText(getString(R.string.language_category_btn_next));
                TextView titleView = (TextView)findViewById(R.id.tv_title);
                titleView.setText(R.string.locker_language_categories_please_choose);
                RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
                lpt.leftMargin = DensityUtils.dpToPx(this, 16.0f);
                titleView.setLayoutParams(lpt);
            }
        }
    }

    private void initData(){
        preferenceStore = new NewsLoader(App.getInstance());
        // Both keys start from the stored choice; defaultKey later tells onClick whether the user
        // switched to another key.
        selectedKey = defaultKey = SharedPrefStore.getString(this, "key_locker_choose_language", "");
        selectedCategories = new ArrayMap<>();
        categories = new ArrayMap<>();
        gridAdapter = new CategoryGridAdapter(this, categories);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows follow the map's key order, so position maps straight to a key;
                // switching it redraws the grid with that key's items and moves the list's done
                // mark.
                selectedKey = categories.keyAt(position);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            }
        });
        categoryLoader = new NewsCoordinator();
        categoryLoader.setCallback(new NewsCallback() {
            @Override
            public void onPageCount(int action) {
                // The category host failed: with nothing stored either, the built-in list is shown.
                if(categories.isEmpty()){
                    loadDefaultCategories();
                }
            }

            @Override
            public void onUpdated(ArrayMap<String, List<OptionItem>> categoriesResult) {
                // An empty update is ignored, keeping whatever is already shown.
                if(categoriesResult != null && categoriesResult.size() > 0){
                    applyCategories(categoriesResult);
                }
            }

            @Override
            public void onLoaded(ArrayMap<String, List<OptionItem>> jsonCategoriesResult) {
                // Unlike onUpdated, an empty or null load falls back to the built-in list.
                if(jsonCategoriesResult != null && jsonCategoriesResult.size() > 0){
                    applyCategories(jsonCategoriesResult);
                }else{
                    loadDefaultCategories();
                }
            }

            // Replaces the map contents in place, because both adapters hold this instance, then
            // stores a copy() of every item so later toggles on the shared items can be compared
            // against the loaded state.
            private void applyCategories(ArrayMap<String, List<OptionItem>> categoriesResult){
                categories.clear();
                // The new map copies the entries, but the lists and items are the same objects as
                // in categoriesResult.
                categories.putAll((SimpleArrayMap<String, List<OptionItem>>) new ArrayMap<String, List<OptionItem>>(categoriesResult));
                try {
                    Iterator<String> keyIterator = categoriesResult.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        List<OptionItem> list = categoriesResult.get(key);
                        List<OptionItem> optionItems = new ArrayList<>();
                        for (OptionItem option : list) {
                            optionItems.add(option.copy());
                        }
                        selectedCategories.put(key, optionItems);
                    }
                    // If the stored key is not among the results, the subtitle of the first item
                    // of the first list becomes both keys and is persisted; an empty first list
                    // throws here, and the catch skips straight to the refresh.
                    if(categories.size() > 0 && !categories.containsKey(selectedKey)){
                        defaultKey = categories.get(categories.keyAt(0)).get(0).subtitle;
                        selectedKey = defaultKey;
                        SharedPrefStore.putString(LockerCategoryActivity.this, "key_locker_choose_language", selectedKey);
                    }
                }catch (Exception e){
                }
                // Runs even after an exception, so whatever was copied in is still shown.
                refreshListView();
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshListView(){
        // The list adapter is created on the first refresh and only notified afterwards.
        if(listAdapter == null){
            listAdapter = new CategoryListAdapter(this, categories);
            listView.setAdapter(listAdapter);
        }else{
            listAdapter.notifyDataSetChanged();
        }
        // When titleView is gone, for example after CategoryListAdapter.getCount hid it, and the
        // list now has rows, the title returns and the list slides down from one list-height above
        // over 900 ms, also growing from 10% scale in the first-run flow.
        if(titleView.getVisibility()== View.GONE && listAdapter.getCount() > 0){
            titleView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(listView, "translationY", -listView.getHeight(), 0f).setDuration(900).start();
            if(!fromSetting){
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(listView, "scaleX", 0.1f, 1f).setDuration(900);
                scaleX.start();
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(listView, "scaleY", 0.1f, 1f).setDuration(900);
                scaleY.start();
            }
        }
    }

    private void loadDefaultCategories(){

        String[] categoryNames = getResources().getStringArray(R.array.locker_categories);

        String[] categoryColors = getResources().getStringArray(R.array.locker_categories_color);

        String[] categoryNums = new String[]{"1", "4", "5", "6", "12", "14", "15"};

        // The defaults go under defaultKey, replacing any list already stored there in both maps.
        categories.put(this.defaultKey, new ArrayList<OptionItem>());
        selectedCategories.put(this.defaultKey, new ArrayList<OptionItem>());
        // The loop runs over the names; the colors array and the seven fixed values must be at
        // least as long, or the indexing throws.
        for (int i = 0; i < categoryNames.length; i++) {
            OptionItem item = new OptionItem();
            item.text = categoryNames[i];
            item.color = categoryColors[i];
            item.value = categoryNums[i];
            item.subtitle = defaultKey;
            // Every default is chosen except values "5" and "12", so with seven names five start
            // chosen, above the minimum of three.
            if(!"5".equals(categoryNums[i]) && !"12".equals(categoryNums[i])){
                item.chosen = true;
            }
            // item.subtitle is defaultKey, so this always finds the list put just above.
            categories.get(item.subtitle).add(item);
            try{
                selectedCategories.get(item.subtitle).add(item.copy());
            }catch (Exception e){
            }
        }
        refreshListView();
        gridAdapter.notifyDataSetChanged();
        // The built defaults are handed to saveCategories, the same call onClick uses when saving.
        categoryLoader.saveCategories(categories);
    }

    @TargetApi(19)
    private void setTransparentStatusBar(){
        // Window layout flags; the KitKat variant adds FLAG_TRANSLUCENT_STATUS
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 67178240 : 69376;

        getWindow().addFlags(flags);
    }



    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ll_setting_button:
                // In the first-run flow the next screen is started before saving, and this
                // activity finishes in either flow.
                if(!fromSetting)
                    LockerCentsActivity.start(this);

                // Writes happen only when the key changed or a chosen flag differs from the
                // snapshot; the preference write and saveCategories sit between beginUpdate and
                // finishUpdate of preferenceStore.
                if(!TextUtils.equals(defaultKey, selectedKey) || isSelectionChanged()){
                    preferenceStore.beginUpdate();
                    SharedPrefStore.putString(this, "key_locker_choose_language", selectedKey);
                    categoryLoader.saveCategories(categories);
                    preferenceStore.finishUpdate();
                    SharedPrefStore.putInteger(getApplicationContext(), "key_locker_tip_language_categories_count", Integer.valueOf(3));

                    try{
                        // Tracking records the key, then one setCount per chosen item with its
                        // numeric value; any failure, such as a non-numeric value, is swallowed so
                        // the screen still closes.
                        LockerTracker.recordText(this, 1062, selectedKey);
                        List<OptionItem> items = categories.get(selectedKey);
                        for (OptionItem option : items) {
                            if(option.chosen){
                                LockerTracker.setCount(this, 1064, Integer.parseInt(option.value));
                            }
                        }
                    }catch (Exception e){}
                }
                finish();
                break;
        }
    }

    /**
     * Pairs each current item with snapshot items of the same value and returns true at the first
     * differing chosen flag; a key with no current list counts as unchanged. Example: value "4"
     * chosen now but unchosen in the snapshot returns true.
     */
    private boolean isSelectionChanged(){
        List<OptionItem> items = categories.get(selectedKey);
        if(items == null){
            return false;
        }
        for (OptionItem option : items) {
            for (OptionItem opt : selectedCategories.get(selectedKey)) {
                if((option.value).equals((opt.value))){
                    if(option.chosen != opt.chosen){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<OptionItem> items = categories.get(selectedKey);
        // The item with value "1" cannot be toggled; the grid draws its mark at half alpha.
        if(!"1".equals(items.get(position).value)){
            View doneView = view.findViewById(R.id.iv_choose);
            // The flag is flipped first so checkMinSelection counts the new state; if fewer than
            // three remain it is flipped back and only the toast shows. Example: with three
            // chosen, unchecking one leaves two and is undone.
            items.get(position).chosen = !items.get(position).chosen;
            if(checkMinSelection(items)){
                items.get(position).chosen = !items.get(position).chosen;
            }else{
                // Only this cell's mark is updated; no notifyDataSetChanged is needed.
                doneView.setVisibility(items.get(position).chosen ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns true, after showing a toast, when fewer than three items are chosen, so callers
     * treat true as rejecting the change.
     */
    private boolean checkMinSelection(List<OptionItem> items){
        int count = 0;
        for (OptionItem option : items) {
            count =  option.chosen ? (count + 1) : count;
        }
        if(count < 3){
            Toast.makeText(this, R.string.locker_category_min_size, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the first-run flow back continues to LockerCentsActivity like the next button, but
        // without saving anything.
        if(keyCode == KeyEvent.KEYCODE_BACK && !fromSetting){
            LockerCentsActivity.start(this);
            finish();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    class CategoryGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayMap<String, List<OptionItem>> categories;

        public CategoryGridAdapter(Context context,  ArrayMap<String, List<OptionItem>> categories){
            this.context = context;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            // Reads the outer selectedKey on each call, so changing it and notifying swaps the
            // grid to another key's items; a key with no list gives an empty grid.
            List<OptionItem> items = categories.get(selectedKey);
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_category_gridview_item, null);
                holder = new GridItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_choose);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            OptionItem item = categories.get(selectedKey).get(position);
            // An empty color leaves whatever background the recycled view already had.
            if(!TextUtils.isEmpty(item.color)) convertView.setBackgroundColor(Color.parseColor(item.color));
            holder.nameText.setText(item.text);
            holder.icon.setVisibility(item.chosen ? View.VISIBLE : View.GONE);
            // Alpha is set in both branches because a recycled cell may have been the half-alpha
            // one.
            if("1".equals(item.value)){
                holder.icon.setAlpha(0.5f);
            }else{
                holder.icon.setAlpha(1f);
            }
            return convertView;
        }
        private class GridItemHolder {
            public TextView nameText;
            public ImageView icon;
        }
    }

    class CategoryListAdapter extends BaseAdapter {
        private Context context;
        private ArrayMap<String, List<OptionItem>> categories;

        public CategoryListAdapter(Context context,  ArrayMap<String, List<OptionItem>> categories){
            this.context = context;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            // One row per key; a single key whose first item has no langTitle yields no rows and
            // hides titleView, a side effect of every getCount call.
            int count = categories.size();
            if(count == 1 && TextUtils.isEmpty(categories.get(categories.keyAt(0)).get(0).langTitle)){
                titleView.setVisibility(View.GONE);
                count = 0;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on each call and convertView is not reused, so the done mark
            // and divider start from their defaults.
            CarrierPreference prefView = new CarrierPreference(context, null);
            String key = categories.keyAt(position);
            if(selectedKey.equals(key)){
                prefView.setDoneVisibility(true);
            }
            // Only the last row hides its divider.
            if(getCount() == position + 1){
                prefView.setDividerVisibility(false);
            }
            prefView.setTitle(categories.get(key).get(0).langTitle);
            return prefView;
        }
    }
}
