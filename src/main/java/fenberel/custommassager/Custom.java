/*
 * Lets the user define vibration blocks (a name, a vibrate time, a pause time and a color) and
 * chain copies of them into named patterns by dragging, then play, test, stop or delete them. Four
 * panels in one layout act as the screens: the pattern list, the block list, the block editor and
 * the pattern builder. The click handlers and onBackPressed switch between them by changing
 * visibility. The blocks and patterns lists are each mirrored in an adapter, and each list is
 * saved whole, serialized, to shared preferences after every add or delete. Playback uses Main's
 * static vibrator, running flag and current pattern, which Main's screen-off receiver reads.
 */
package fenberel.custommassager;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Custom extends AppCompatActivity {
    private SeekBar vDur;
    private TextView vDurView;
    private SeekBar pDur;
    private TextView pDurView;
    private TextView bView;
    private LinearLayout blockAdding;
    private TextView bName;
    private LinearLayout blockListing;
    private TextView vDurr;
    private TextView pDurr;
    private TextView pText;
    private TextView creTitle;
    private LinearLayout mainListing;
    private LinearLayout patternAdding;
    private LinearLayout blockContainer;
    private Button addBlock;
    private Button endEdit;
    private Button preview;
    private Button addPattern;
    private Button manageBlocks;
    private Button pickColor;
    private Button stpVib;
    private Button cBtn;
    private Button tBtn;
    private TextView pCreText;
    private TextView nTxt;
    private TextView blocksText;
    private EditText patternName;
    private EditText theName;
    private ArrayList<Block> blocks;
    private ArrayList<Pattern> patterns;
    /**
     * Index into blocks of the sidebar button last touched; DragListener sets it when a drag
     * starts, and DropListener reads it on the drop.
     */
    private int draggedBlockIndex;
    private HorizontalScrollView scrollView;
    /**
     * Pattern being built in the builder panel; it is null until showPatterns first runs, and
     * createPattern and testPattern rely on that call having happened.
     */
    private Pattern patternCreator;
    private ListView blockList;
    private ListView patternList;
    private BlockAdapter blockAdapter;
    private PatternAdapter patternAdapter;
    private BroadcastReceiver vibrateReceiver;

    //Handle User Selected system navigation
    public void onBackPressed() {
        // From the pattern list, back leaves the activity as usual; from any other panel it only
        // swaps visibility, one level up.
        if (mainListing.getVisibility() == View.VISIBLE)
            super.onBackPressed();

        // The block list check must come before the block editor check. Leaving the editor makes
        // the block list visible, so with the order swapped one press would also step on to the
        // main panel.
        if (blockListing.getVisibility() == View.VISIBLE) {
            mainListing.setVisibility(View.VISIBLE);
            blockListing.setVisibility(View.GONE);
        }

        if (blockAdding.getVisibility() == View.VISIBLE) {
            blockListing.setVisibility(View.VISIBLE);
            blockAdding.setVisibility(View.GONE);
        }

        if (patternAdding.getVisibility() == View.VISIBLE) {
            mainListing.setVisibility(View.VISIBLE);
            patternAdding.setVisibility(View.GONE);
        }
    }

    //Unregister BroadcastReceiver
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. Each activity registers the same static
        // receiver itself, and unregisters the one it registered.
        if (vibrateReceiver != null)
            unregisterReceiver(vibrateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        //force portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //prevents screen lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //load ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Register broadcast receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Main.vibrateReceiver is created in Main.onCreate, and Custom is only started from Main.
        // Both statics are null when the system restores this screen without Main.
        vibrateReceiver = Main.vibrateReceiver;
        registerReceiver(vibrateReceiver, filter);
        // Fetched again here and stored in Main's static, which buttonPress, stopVibrate and the
        // block rows vibrate through.
        Main.vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Link seekBar and add ChangeListener
        vDur = (SeekBar) findViewById(R.id.seekBar);
        pDur = (SeekBar) findViewById(R.id.seekBar2);

        // The value is used directly as milliseconds when a block is previewed or saved. The text
        // view is assigned further down, but this listener only reads it when the progress changes
        // after onCreate.
        vDur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vDurView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //link seekbar text to textview
        pDurView = (TextView) findViewById(R.id.pValue);
        // Shows the pause time the same way; endAdding stores this value as the block's pause
        // duration.
        pDur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pDurView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //link text views to id
        pText = (TextView) findViewById(R.id.patternText);
        creTitle = (TextView) findViewById(R.id.creTitle);
        vDurView = (TextView) findViewById(R.id.vValue);
        bView = (TextView) findViewById(R.id.blockText);
        bName = (TextView) findViewById(R.id.bName);
        vDurr = (TextView) findViewById(R.id.vDur);
        pDurr = (TextView) findViewById(R.id.pDur);
        pCreText = (TextView) findViewById(R.id.pCreText);
        nTxt = (TextView) findViewById(R.id.nTxt);
        blocksText = (TextView) findViewById(R.id.blocksText);

        //link layouts to id
        blockAdding = (LinearLayout) findViewById(R.id.blockAdding);
        blockListing = (LinearLayout) findViewById(R.id.blockListing);
        mainListing = (LinearLayout) findViewById(R.id.mainListing);
        patternAdding = (LinearLayout) findViewById(R.id.patternAdding);
        blockContainer = (LinearLayout) findViewById(R.id.blockContainer);

        //Link Buttons to ids
        addBlock = (Button) findViewById(R.id.addBlock);
        endEdit = (Button) findViewById(R.id.endEdit);
        preview = (Button) findViewById(R.id.button);
        addPattern = (Button) findViewById(R.id.addPattern);
        manageBlocks = (Button) findViewById(R.id.manageBlocks);
        // A color background makes getBackground return a ColorDrawable, which endAdding casts to
        // read the block color. White is the color a block gets if none is picked.
        preview.setBackgroundColor(Color.WHITE);
        pickColor = (Button) findViewById(R.id.pickColor);
        stpVib = (Button) findViewById(R.id.stpVib);
        cBtn = (Button) findViewById(R.id.cBtn);
        tBtn = (Button) findViewById(R.id.tBtn);
        theName = (EditText) findViewById(R.id.theName);
        patternName = (EditText) findViewById(R.id.patternName);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
        // Drops are handled on the scroll view around the pattern strip, so a block released
        // anywhere over it is appended at the end.
        scrollView.setOnDragListener(new DropListener());

        SharedPreferences prefs = getSharedPreferences("fenberel.custommassager", MODE_PRIVATE);

        //Load saved blocks and patterns
        try {
            // If deserializing throws, the list being read stays null and is replaced with an
            // empty one below. Each list is read on its own, so one that fails keeps the other.
            blocks = (ArrayList<Block>) Serializer.deserialize(prefs.getString("Blocks", null));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            patterns = (ArrayList<Pattern>) Serializer.deserialize(prefs.getString("Patterns", null));
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Create new ArrayLists if they don't exists
        if (blocks == null) {
            blocks = new ArrayList<>();
        }
        if (patterns == null)
            patterns = new ArrayList<>();

        //create adapters and populate lists
        blockAdapter = new BlockAdapter(this);
        patternAdapter = new PatternAdapter(this);

        // The adapters hold their own lists, filled from the loaded ones in the same order, so a
        // list position indexes both. Every add and delete below updates both to keep them
        // matched.
        patternAdapter.addAll(patterns);
        patternAdapter.notifyDataSetChanged();
        blockAdapter.addAll(blocks);
        blockAdapter.notifyDataSetChanged();

        blockList = (ListView) findViewById(R.id.blockList);
        patternList = (ListView) findViewById(R.id.patternList);

        patternList.setAdapter(patternAdapter);
        blockList.setAdapter(blockAdapter);

        patternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //play selected pattern
                Pattern temp = (Pattern) patternList.getItemAtPosition(position);
                temp.vibrate();
                // Storing the running flag and the pattern's array lets Main's screen-off receiver
                // restart this pattern, repeating from its first entry.
                Main.isVibrating = true;
                Main.pattern = temp.getPattern();
            }
        });

        patternList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                //delete a pattern
                //remove from list, adapter and shared preferences.
                patterns.remove(position);
                patternAdapter.remove((Pattern) patternList.getItemAtPosition(position));
                patternAdapter.notifyDataSetChanged();

                SharedPreferences prefs = getSharedPreferences("fenberel.custommassager", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    // The whole remaining list is serialized again and replaces the stored string.
                    // If serialization throws, nothing is put, and apply leaves the stored string
                    // as it was.
                    editor.putString("Patterns", Serializer.serialize(patterns));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editor.apply();
                // Returning true consumes the long press, so the item click that would play the
                // pattern does not also fire.
                return true;
            }
        });

        blockList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long id) {
                //delete a block
                //delete block from list, adapter and shared preferences.
                blocks.remove(pos);
                blockAdapter.remove((Block) blockList.getItemAtPosition(pos));
                blockAdapter.notifyDataSetChanged();
                SharedPreferences prefs = getSharedPreferences("fenberel.custommassager", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    editor.putString("Blocks", Serializer.serialize(blocks));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editor.apply();
                // Returns false, leaving the long press unconsumed; the block list has no
                // item-click listener.
                return false;
            }
        });


        //set fonts
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
        vDurView.setTypeface(tf);
        pDurView.setTypeface(tf);
        bView.setTypeface(tf);
        addBlock.setTypeface(tf);
        endEdit.setTypeface(tf);
        theName.setTypeface(tf);
        bName.setTypeface(tf);
        vDurr.setTypeface(tf);
        pDurr.setTypeface(tf);
        creTitle.setTypeface(tf);
        preview.setTypeface(tf);
        pickColor.setTypeface(tf);
        pText.setTypeface(tf);
        addPattern.setTypeface(tf);
        manageBlocks.setTypeface(tf);
        stpVib.setTypeface(tf);
        cBtn.setTypeface(tf);
        tBtn.setTypeface(tf);
        pCreText.setTypeface(tf);
        nTxt.setTypeface(tf);
        blocksText.setTypeface(tf);
        patternName.setTypeface(tf);

        //Text changed listener for title
        theName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the typed name onto the preview button, which shows the block's name and
                // color before saving. Clearing the field in showAdding clears the preview text
                // too.
                preview.setText(theName.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must follow showPatterns, which creates patternCreator. The builder panel closes first; then
     * the named pattern is appended to patterns, saved, and appended to the adapter, keeping both
     * in the same order.
     */
    public void createPattern(View v) {
        //set visibility and save pattern to list, shared preferences and adapter
        mainListing.setVisibility(View.VISIBLE);
        patternAdding.setVisibility(View.GONE);
        patternCreator.setName(patternName.getText().toString());
        patterns.add(patternCreator);

        SharedPreferences prefs = getSharedPreferences("fenberel.custommassager", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putString("Patterns", Serializer.serialize(patterns));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.apply();
        patternAdapter.add(patternCreator);
        patternAdapter.notifyDataSetChanged();
    }

    public void testPattern(View v) {
        //test created pattern
        patternCreator.test();
    }

    public void stopVibrate(View v) {
        //stop the vibration
        Main.isVibrating = false;
        Main.vib.cancel();
    }

    //following methods are "onClick" listeners that call other methods to do their respective tasks

    public void showBlocks(View v) {
        mainListing.setVisibility(View.GONE);
        blockListing.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the builder from scratch each time it opens. The sidebar buttons are recreated from
     * the current blocks, the name field and pattern strip are emptied, and a fresh Pattern
     * replaces the previous one.
     */
    public void showPatterns(View v) {
        mainListing.setVisibility(View.GONE);
        patternAdding.setVisibility(View.VISIBLE);
        blockContainer.removeAllViews();
        patternName.setText(null);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");

        //add all available blocks to the sidebar
        //also attaches event listeners for dragging
        for (int i = 0; i < blocks.size(); i++) {
            Button temp = new Button(this);
            temp.setText(blocks.get(i).getName());
            temp.setBackgroundColor(blocks.get(i).getColor());
            temp.setTypeface(tf);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 10, 0);
            temp.setLayoutParams(params);
            // Each sidebar button carries its position in blocks, e.g. the third button gets 2,
            // which the drop handler uses to find the block to copy. The positions stay valid
            // because blocks only changes from the block panels.
            temp.setOnTouchListener(new DragListener(i));
            blockContainer.addView(temp);
        }
        //initiate new Pattern
        patternCreator = new Pattern();
        LinearLayout container = (LinearLayout) findViewById(R.id.patternContainer);
        container.removeAllViews();
    }

    public void pickColor(View v) {
        //Use external library to show the color picker dialog box
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                preview.setBackgroundColor(color);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });
        dialog.show();
    }

    public void buttonPress(View v) {
        //vibrate with given input duration
        Main.vib.vibrate(vDur.getProgress());
    }

    /**
     * Resets the editor fields. The preview button keeps the last picked color, so a new block
     * gets that color unless another is picked.
     */
    public void showAdding(View v) {
        //add button press
        blockListing.setVisibility(View.GONE);
        blockAdding.setVisibility(View.VISIBLE);
        theName.setText(null);
        pDur.setProgress(0);
        vDur.setProgress(0);
    }

    public void endAdding(View v) {
        //save button and block press
        blockListing.setVisibility(View.VISIBLE);
        blockAdding.setVisibility(View.GONE);
        // The cast relies on the preview having a color background, as set in onCreate and by
        // pickColor.
        ColorDrawable buttonColor = (ColorDrawable) preview.getBackground();
        int color = buttonColor.getColor();
        // The seek bar values become the block's vibrate and pause times unchanged, so a bar left
        // at 0 gives a 0 duration.
        Block temp = new Block(theName.getText().toString(), vDur.getProgress(), pDur.getProgress(), color);
        blocks.add(temp);

        SharedPreferences prefs = getSharedPreferences("fenberel.custommassager", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putString("Blocks", Serializer.serialize(blocks));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.apply();
        blockAdapter.add(temp);
        blockAdapter.notifyDataSetChanged();
    }

    private class DropListener implements View.OnDragListener {

        @Override
        public boolean onDrag(final View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DROP:
                    final LinearLayout container = (LinearLayout) findViewById(R.id.patternContainer);
                    final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
                    final Block dragged = blocks.get(draggedBlockIndex);
                    // A new Block per drop gives each strip button its own instance, which its
                    // click handler passes to removeBlock, even when the same block is dropped
                    // more than once.
                    final Block b = new Block(dragged.getName(), dragged.getVibDuration(), dragged.getPauseDuration(), dragged.getColor());
                    Button temp = new Button(getApplicationContext());
                    temp.setTextColor(Color.BLACK);
                    temp.setText(b.getName());
                    temp.setBackgroundColor(b.getColor());
                    temp.setTypeface(tf);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(0, 0, 10, 0);
                    temp.setLayoutParams(params);
                    container.addView(temp);
                    // Tapping a dropped button takes it off the strip and removes its block from
                    // the pattern being built.
                    temp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            container.removeView(v);
                            patternCreator.removeBlock(b);
                        }
                    });
                    patternCreator.insertBlock(b);
                    // Scrolls the strip to its right end so the block just added is in view.
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class DragListener implements View.OnTouchListener {
        int index;

        DragListener(int index) {
            this.index = index;
        }


        /**
         * Only a touch down starts a drag, using empty clip data and the button as local state.
         * The drop side ignores both and reads draggedBlockIndex, which is set here before this
         * handler returns.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                draggedBlockIndex = index;
                return true;
            } else {
                return false;
            }
        }
    }

    private class PatternAdapter extends ArrayAdapter<Pattern> {
        Context context;

        public PatternAdapter(Context c) {
            super(c, R.layout.pattern_row);
            context = c;
        }

        /**
         * Inflates a new row on every call without reusing convertView, and fetches the item
         * through the list view at the same position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.pattern_row, parent, false);
            Pattern pattern = (Pattern) patternList.getItemAtPosition(position);
            TextView name = (TextView) rowView.findViewById(R.id.ptrName);
            name.setText(pattern.getName());
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
            name.setTypeface(tf);
            return rowView;
        }

    }

    private class BlockAdapter extends ArrayAdapter<Block> {
        Context context;

        public BlockAdapter(Context c) {
            super(c, R.layout.block_row);
            context = c;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.block_row, parent, false);
            Button name = (Button) rowView.findViewById(R.id.bPreview);
            TextView vib = (TextView) rowView.findViewById(R.id.vVal);
            TextView pau = (TextView) rowView.findViewById(R.id.pVal);
            final Block block = (Block) blockList.getItemAtPosition(position);
            name.setText(block.getName());
            name.setBackgroundColor(block.getColor());
            vib.setText("Vibrate: " + String.valueOf(block.getVibDuration()));
            pau.setText("Pause  : " + String.valueOf(block.getPauseDuration()));
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
            name.setTypeface(tf);
            vib.setTypeface(tf);
            pau.setTypeface(tf);
            // Touching the name button vibrates once for the block's vibrate time; returning false
            // lets the touch continue to the button.
            name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Main.vib.vibrate(block.getVibDuration());
                    return false;
                }
            });
            return rowView;
        }
    }
}
