/*
 * Shows a problem's step-by-step solution as an expandable worksheet in a RecyclerView, with a
 * drawing overlay that boxes, crosses out and links the expressions being worked on. A solver
 * drives the worksheet by calling increaseDepth/decreaseDepth and addLayoutItem/addTextItem, which
 * grow the shared items tree, then beginWork, which appends a rating-and-share actions row and
 * ends the run. Highlight boxes get their positions from getProblemBounds, which maps each
 * Expression's view ids to list coordinates and recurses through compound expressions. The
 * finished worksheet can be drawn into one tall bitmap to save to the gallery or share. One static
 * instance is reused through getOrCreate, so items, finished state and the static rating outlive
 * view recreation, and onCreateView rebuilds the adapter from them.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.nortario.apps.main.GraphFragment;
import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;
import com.nortario.apps.main.NavigationDrawerFragment;
import com.quick_action.QuickActionItem;
import com.quick_action.QuickActionMenu;
import com.shamanland.fab.FloatingActionButton;

import io.monsterx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.tree.view.adapter.ExpandableAdapter;
import com.tree.view.model.node.ActionsNode;
import com.tree.view.model.node.LeafNode;
import com.tree.view.model.node.TreeNode;
import com.worksheet.WorksheetAdapter;
import mm.dispatch.ActionDispatcher;
import algebra.expr.Expression;
import algebra.expr.Power;
import math.trig.TrigFunction;
import algebra.solver.ExpressionMatcher;
import app.solver.StepSolver;
import ui.expression.ExpressionScreenBase;

/**
 * Acts as the click listener for the playback buttons (pause, next step, back step, speed), which
 * onCreateView wires to this.
 */
public class WorkViewFragment extends Fragment implements View.OnClickListener {

    ViewGroup rootView;
    static String userAgent = System.getProperty("http.agent");

    private WorksheetAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private Context context;
    private static WorkViewFragment instance;

    /**
     * Assigned from ActionDispatcher.getInstance() in onCreateView; onClick uses it, so it is set
     * only once the view exists.
     */
    private ActionDispatcher player;
    private HighlightView highlightView;
    /**
     * Boxes drawn around expressions already in focus; each one is also the start of a connector
     * line to every pending box.
     */
    private final List<HighlightBox> highlights = new ArrayList<>();
    /**
     * Boxes for expressions about to be worked on; HighlightView draws them and links each to all
     * boxes in highlights. Both lists are emptied together by clearHighlights.
     */
    private final List<HighlightBox> pendingHighlights = new ArrayList<>();
    private final Integer maxDepthValue = new Integer(10);
    private final Integer minDepthValue = new Integer(0);
    private FloatingActionButton saveFab;
    private boolean locked = false;
    /**
     * Set to blue in onCreateView and read on every draw by the boxes, crosses and connector
     * lines.
     */
    private int highlightColor;

    private ImageButton pauseButton;
    private ImageButton speedButton;

    private Expression currentProblem;

    private StepSolver controller;

    private int pendingDepth = 0;

    /**
     * Nesting level for the next worksheet entry; the solver raises and lowers it, and
     * addLayoutItem clamps negative values back to 0.
     */
    private int depth = 0;

    /**
     * Becomes true once beginWork has appended the actions row, so later calls do nothing until
     * reset() or onCreateView clears it.
     */
    private boolean finished;
    /**
     * Set when beginWork runs before any adapter exists, so onCreateView can run it once the list
     * is built.
     */
    private boolean pendingStart = false;

    /**
     * Static, so it is shared by every instance and survives view recreation: onCreateView pushes
     * it back into the adapter and onPause reports it.
     */
    private static float rating;
    /**
     * Last problem whose rating onPause has reported; it stops the same, or an equivalent, problem
     * from being reported twice.
     */
    private static Expression lastRatedProblem;

    // Empty constructor required for fragment subclasses
    public WorkViewFragment() {

    }

    /**
     * Builds, but does not create, a JPEG path under the public Pictures directory, in a folder
     * named by a string resource. The name is "MM_", then a random number from 0 to 99, then a
     * day-and-minute timestamp with no separator. Returns null when the folder cannot be made.
     */
    public static File createImageFile(Context context) {
        String collectionName = context.getResources()
                .getString(R.style.TextAppearance_AppCompat_Notification_Title);
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), collectionName);

        // mkdirs runs only when the folder is missing; a null return tells saveBitmapToGallery to
        // give up before opening any stream.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        // Create a media file name
        int random = (int)(Math.random() * 100);
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String fileName = "MM_"+ random +  timeStamp + ".jpg";

        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Used by getOrCreate. Unlike the no-argument constructor, it creates the items list, which
     * every add method needs. The lint suppression is there because Android expects fragments to
     * have only a no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public WorkViewFragment(Activity a) {
        activity = a;
        items = new ArrayList<TreeNode>();
    }

    /**
     * Every worksheet node in the order it was added, top-level and nested alike; refreshAdapter
     * refills the adapter from this list.
     */
    private List<TreeNode> items;

    private Activity activity;

    /**
     * The fragment is kept as a single static instance. Each call replaces the Activity it holds
     * with the one passed in.
     */
    public static WorkViewFragment getOrCreate(Activity activity) {
        // The first call builds the instance. Later calls only swap in the new Activity and
        // context, so items and flags carry over to the new screen.
        if (instance == null) {
            instance = new WorkViewFragment(activity);
        } else {
            instance.activity = activity;
            instance.context = activity;
        }
        return instance;
    }

    /**
     * Writes a bitmap to the gallery off the UI thread. onPreExecute shows a progress dialog,
     * doInBackground calls saveInBackground, and onPostExecute closes the dialog and shows a toast
     * through showResult.
     */
    public static class SaveImageTask extends AsyncTask {
        private boolean alreadySaved = false;
        private ProgressDialog progressDialog;
        Bitmap bitmap;
        private final Activity activity;

        public SaveImageTask(Bitmap bmp, Activity activity) {
            progressDialog = new ProgressDialog(activity);
            bitmap = bmp;
            this.activity = activity;
        }

        /**
         * A null bitmap never reaches the disk: it sets alreadySaved and returns false, which
         * showResult turns into the "already saved" message.
         */
        protected Boolean saveInBackground(String... strings) {
            if (bitmap == null) {
                alreadySaved = true;
                return false;
            }
            return saveBitmapToGallery(bitmap, activity);
        }

        /**
         * Maps the outcome to one of three toasts: false with alreadySaved means already saved,
         * true means success, and any other false means failure.
         */
        protected void showResult(Boolean res) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!res && alreadySaved) {
                Toast.makeText(activity, Translations.translate("File_is_already_saved"), Toast.LENGTH_LONG).show();
            } else if (res) {
                Toast.makeText(activity, Translations.translate("File_saved_successfully"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, Translations.translate("Failed_to_save_the_file"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute() on the raw task hands an Object[], which cannot be cast to String[].
            return saveInBackground();
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(Translations.translate("Saving")  + "...");
            progressDialog.show();

        }
    }

    /**
     * Rebuilds the adapter from items, then removes children at the given positions so groups that
     * were collapsed stay collapsed. The removal must come after addNodes because the positions
     * refer to the freshly added list. With five items the range becomes 0 to 4.
     */
    private void refreshAdapter(List<Integer> nodesToRestore) {
        adapter.clear();
        adapter.addNodes(items);
        adapter.removeChildrenAt(nodesToRestore);
        adapter.setRange(0, items.size() - 1);
    }

    /**
     * Opens the problem in a new graph fragment and counts it as a launch before showing it.
     */
    public static void openProblemInMain(Expression problem, Activity a) {
        GraphFragment newGraph = GraphFragment.newInstance();

        InputFragment.incrementLaunchCount(a);
        newGraph.setExpression(problem);
        MainActivity.showFragment(newGraph, a, 13);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new file from createImageFile, then
     * registers that file with MediaStore so gallery apps can list it. A failure while registering
     * is only logged and the method still returns true, because the file is already on disk. It
     * returns false when no path could be made or when opening or writing the file fails.
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        File pictureFile = createImageFile(context);
        if (pictureFile == null) {
            Logger.logError("e.getString()",
                    "Error creating media file, check storage permissions: ");
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, pictureFile.getName());
                values.put(MediaStore.Images.Media.DESCRIPTION, "MathSolver");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, pictureFile.getPath());

                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                Logger.logError("Saving file", e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Logger.logError("TAG", "File not found: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Logger.logError("TAG", "Error accessing file: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Finds a view by id inside the list and returns its rectangle in list coordinates, not screen
     * coordinates. The list is taken to end at the bottom of the display, so its top sits at
     * display height minus its measured height. For example, a 1920 px display with a 1600 px list
     * gives an offset of 320, so a view at screen y 500 gets top 180.
     */
    private Rect getViewBounds(int id) {
        View descendant = recyclerView.findViewById(id);
        Rect bounds;
        if (descendant != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            // Space above the list on screen
            int topOffset = metrics.heightPixels - recyclerView.getMeasuredHeight();

            int[] location = new int[2];
            descendant.getLocationOnScreen(location);
            location[1] -= topOffset;

            int left = location[0];
            int top = location[1];
            int right = left + descendant.getWidth();
            int bottom = top + descendant.getHeight();
            bounds = new Rect(left, top, right, bottom);
        } else {
            // When no view has that id, the result has left and right at 0, top at 100 and bottom
            // at 0, rather than null.
            bounds = new Rect(0, 100, 0, 0);
        }
        return bounds;
    }

    @Override
    public Context getContext() {
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = MainActivity.getAppContext();
        }
        return context;
    }

    /**
     * Draws the whole worksheet, including rows scrolled off screen, into one bitmap as wide as
     * the list. Each TreeNode becomes a row image: its live item view if it has a container, or
     * else a freshly inflated row bound the same way as the adapter. Each row is measured at the
     * list width with free height, laid out, cached and copied. The copies are then stacked top to
     * bottom and watermarked. Row heights of 120, 80 and 200 give a 400 px bitmap with rows at y
     * 0, 120 and 200. Returns null if building a drawing cache throws.
     */
    public Bitmap renderWorksheet() {
        int total_height = 0;
        int itemCount = adapter.a();
        List<Bitmap> bitmaps = new ArrayList<>();
        LinearLayout v = (LinearLayout) recyclerView.getChildAt(0);
        Bitmap bitmap = null;
        for (int i = 0; i < itemCount; i++) {
            ExpandableAdapter.ExpandableNode currentNode = adapter.getNode(i);
            LinearLayout bmpLayout = new LinearLayout(getActivity());
            bmpLayout.setOrientation(LinearLayout.VERTICAL);
            if (currentNode instanceof TreeNode) {
                LinearLayout layout = ((TreeNode) currentNode).container;
                if (layout != null) {
                    // Find the item view that sits directly in the RecyclerView
                    ViewGroup itemView = (ViewGroup) layout.getParent();
                    ViewGroup layoutParent;
                    if (itemView != null) {
                        layoutParent = (ViewGroup) itemView.getParent();
                    } else {
                        itemView = layout;
                        layoutParent = null;
                    }
                    while (layoutParent != null && !(layoutParent instanceof RecyclerView)) {
                        itemView = layoutParent;
                        layoutParent = (ViewGroup) layoutParent.getParent();
                    }
                    bmpLayout = (LinearLayout) itemView;
                } else {
                    TreeNode node = (TreeNode) adapter.getNode(i);
                    bmpLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate
                            (com.mathstudio.math.solver.R.layout.recyclerview_item, v, false);
                    WorksheetAdapter.WorksheetViewHolder holder = new WorksheetAdapter.WorksheetViewHolder(bmpLayout);
                    holder.textView.setText(node.text);
                    if (node.getLevel() == 0) {
                        holder.levelView.setVisibility(View.GONE);
                        holder.setIndent(0);
                    } else {
                        holder.levelView.setVisibility(View.VISIBLE);
                        holder.setLevel(node.getLevel());
                        // Indents 5 dp for each level below the first, so a level-3 node is
                        // indented 10 dp and a level-1 node by 0.
                        holder.setIndent(MainActivity.dpToPx(5, getActivity()) * (node.getLevel() - 1));
                    }

                    if (node.isExpanded()) {
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.countView.setText(Integer.toString(node.getHiddenCount()));
                    } else {
                        holder.countView.setVisibility(View.GONE);
                    }
                }
                // A white background makes sure transparent areas come out white in the image,
                // since JPEG has no alpha channel.
                bmpLayout.setBackgroundColor(Color.WHITE);
                bmpLayout.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                bmpLayout.layout(0, 0, bmpLayout.getMeasuredWidth(), bmpLayout.getMeasuredHeight());
                bmpLayout.setDrawingCacheEnabled(true);
                try {
                    bmpLayout.buildDrawingCache();
                } catch (RuntimeException e) {
                    return bitmap;
                }
                // Copied because the drawing cache belongs to the view and can be replaced or
                // cleared; the copy is independent and is recycled after it is drawn onto the
                // final bitmap.
                bitmaps.add(bmpLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false));
                total_height += bmpLayout.getMeasuredHeight();
            }
        }

        int positionY = 0;
        bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), total_height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            if (!bmp.isRecycled()) {
                canvas.drawBitmap(bmp, 0f, positionY, paint);
                positionY += bmp.getHeight();
                bmp.recycle();
            }
        }
        WorkViewFragment.drawWatermark(canvas, getActivity());

        return bitmap;
    }

    public static void drawWatermark(Canvas canvas, Context context) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAlpha(20);
        int imageSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        Drawable d = context.getResources().getDrawable(R.drawable.notification_bg_low_pressed);
        Bitmap doubledBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_bg_low_pressed);

        d.setBounds(16, 16, imageSize, imageSize);
        d.setAlpha(20);
        d.draw(canvas);
        p.setTextSize(40);
        canvas.save();
        canvas.rotate(90);
        p.setAlpha(40);
        canvas.drawText(context.getResources().getString(R.style.TextAppearance_AppCompat_Notification_Title), 0
                , -canvas.getWidth() + 50, p);
        canvas.restore();
    }

    /**
     * Placeholder row for an empty worksheet; it also reveals the floating button so the user can
     * go to input.
     */
    private LeafNode createPromptItem() {
        saveFab.setVisibility(View.VISIBLE);
        return new LeafNode(Translations.translate("Please_enter"));
    }

    /**
     * Linear scan that lets beginWork add the actions row only once, even when it runs again after
     * the view is recreated.
     */
    private boolean hasActionItem() {
        for (TreeNode node : items) {
            if (node instanceof ActionsNode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the closing actions row. Its listeners handle rating, sharing, feedback and yes/no
     * answers, and each one logs an analytics event before acting. The adapter is then rebuilt
     * with the current collapse state.
     */
    private void addActionItem() {
        View.OnClickListener rateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getActivity().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        getActivity().getString(R.style.TextAppearance_AppCompat_Notification_Media), "rate");
                MainActivity.openMarket(getActivity());
            }
        };
        View.OnClickListener fbListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getActivity().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        getActivity().getString(R.style.TextAppearance_AppCompat_Notification_Media), "sendFB");
                // The feedback message carries the current problem's text, or the literal "null"
                // when no problem is set.
                String problem = currentProblem != null ? currentProblem.toText() : "null";
                MainActivity.sendFeedback(getActivity(), "Last math problem: " + problem);
            }
        };
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getActivity().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        getActivity().getString(R.style.TextAppearance_AppCompat_Notification_Media), "share");
                shareText(getActivity());
            }
        };
        View.OnClickListener noListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getActivity().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        getActivity().getString(R.style.TextAppearance_AppCompat_Notification_Media), "no");
            }
        };
        View.OnClickListener yesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getActivity().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        getActivity().getString(R.style.TextAppearance_AppCompat_Notification_Media), "yes");
            }
        };
        // Stores the new value in the static rating so it survives view recreation and can be
        // reported in onPause. Scrolls 100 dp further down after the next layout pass, so the rest
        // of the actions row comes into view.
        RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = v;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollBy(0, MainActivity.dpToPx(100f, getActivity()));
                    }
                });
            }
        };

        ActionsNode actionsNode = new ActionsNode(rateListener, shareListener, fbListener, noListener, yesListener, ratingListener);
        items.add(actionsNode);
        List<Integer> nodesToRestore = adapter.restoreAllChildren();
        refreshAdapter(nodesToRestore);
    }

    /**
     * Returns an expression's rectangle in list coordinates, or null when it has no context.
     * Compound kinds are measured from their children by recursion, and leaves use their own view.
     * In each compound case, a child that returns null adds zeros instead. Adding or removing 7 px
     * makes room for a leading minus sign or a bracket. When there is only one child, the first
     * and last child are the same.
     */
    public Rect getProblemBounds(Expression problem) {
        Rect rect;
        Span context = problem.getContext();
        if (context != null) {
            // Sums, products and equations take left and top from the first child, right from the
            // last child, and bottom as the lower of the two. For example, children at
            // (10,20,50,60) and (60,15,120,70), with a negative first factor in a product, give
            // (3,20,120,70).
            if (problem.hasContext() && (problem.getKind() == Expression.Kind.PRODUCT
                    || problem.getKind() == Expression.Kind.SUM
                    || problem.getKind() == Expression.Kind.EQUATION)) {

                int leftA = 0;
                int topA = 0;
                int bottomA = 0;
                int rightB = 0;
                int bottomB;
                int left;
                int top;
                int right;
                int bottom;

                Rect boundsA = getProblemBounds(problem.getChild(0));
                if (boundsA != null) {
                    leftA = boundsA.left;
                    topA = boundsA.top;
                    bottomA = boundsA.bottom;
                }
                Rect boundsB = getProblemBounds(problem.getChild(problem.childCount() - 1));
                if (boundsB != null) {
                    rightB = boundsB.right;
                    bottomB = Math.max(bottomA, boundsB.bottom);
                } else {
                    bottomB = bottomA;
                }
                left = leftA;
                right = rightB;
                top = topA;
                bottom = bottomB;

                if (problem.getKind() == Expression.Kind.PRODUCT
                        && problem.getChild(0).isNegative()) {
                    left -= 7;
                }
                if (problem.getKind() == Expression.Kind.PRODUCT
                        && problem.getChild(problem.childCount() - 1).isNegative()) {
                    right += 7;
                }


                rect = new Rect(left, top, right, bottom);
            } else if (problem.hasContext() && problem.getKind() == Expression.Kind.PARENTHESES) {
                int left;
                int right;
                int top;
                int bottom;

                int leftA = 0;
                int topA = 0;

                int rightB = 0;
                int bottomB = 0;
                Rect boundsA = getProblemBounds(problem.getChild(0));
                if (boundsA != null) {
                    leftA = boundsA.left - 7;
                    topA = boundsA.top;
                }
                Rect boundsB = getProblemBounds(problem.getChild(problem.childCount() - 1));
                if (boundsB != null) {
                    rightB = boundsB.right + 7;
                    bottomB = boundsB.bottom;
                }
                left = leftA;
                top = topA;
                right = rightB;
                bottom = bottomB;

                rect = new Rect(left, top, right, bottom);
            } else if (problem.hasContext() && problem instanceof TrigFunction) {
                int top;
                int left;
                int right;
                int bottom;
                Rect boundsA = getViewBounds(problem.getContext().getId());
                if (boundsA != null) {
                    left = boundsA.left;
                    if (problem.isNegative()) {
                        left -= 7;
                    }
                } else {
                    left = 0;
                }

                Rect boundsB = getProblemBounds(problem.getChild(0));
                if (boundsB != null) {
                    top = boundsB.top;
                    right = boundsB.right;
                    bottom = boundsB.bottom;
                } else {
                    right = 0;
                    top = 0;
                    bottom = 0;
                }
                rect = new Rect(left, top, right, bottom);
            } else if (problem.hasContext() && problem.getKind() == Expression.Kind.RAISEDEXPRESSION) {
                int top = 0;
                int left;
                int right;
                int bottom;

                Rect boundsA = getProblemBounds(problem.getChild(0));
                if (boundsA != null) {
                    left = boundsA.left;
                    bottom = boundsA.bottom;
                    if (((Power) problem).isDivisionByZero(problem.getChild(0))
                            || problem.getChild(0).isNegative()) {
                        left -= 7;
                    }
                    if (problem.getChild(0) instanceof TrigFunction
                            && !problem.getChild(0).isNegative()) {
                        right = boundsA.right;
                    } else {
                        right = 0;
                    }
                } else {
                    left = 0;
                    bottom = 0;
                    right = 0;
                }

                Rect boundsB = getProblemBounds(problem.getChild(1));
                if (boundsB != null) {
                    top = boundsB.top;
                    if (!(problem.getChild(0) instanceof TrigFunction)
                            || problem.getChild(0).isNegative()) {
                        right = boundsB.right;
                    }
                }

                rect = new Rect(left, top, right, bottom);
            } else if (problem.isNegative()) {
                rect = getViewBounds(context.getId());
                rect.left -= 7;
            } else {
                rect = getViewBounds(context.getId());
            }
        } else {
            rect = null;
        }
        return rect;
    }

    /**
     * Text of the last worksheet entry; items must not be empty.
     */
    public String getLastResultText() {
        return items.get(items.size() - 1).text;
    }

    public void setRating(int value) {
        rating = value;
    }

    public static WorkViewFragment getInstance() {
        return instance;
    }

    /**
     * Opens the system share chooser with a plain-text link and a one-line tagline.
     */
    public static void shareText(Context c) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.solver-app.example" + "\n" + "Solve math problems step by step");
        c.startActivity(Intent.createChooser(intent, "Share via "));
    }

    /**
     * Compresses the bitmap to an in-memory JPEG, writes it to one fixed file at the root of
     * external storage, named by a string resource, so each share replaces the last one, and then
     * offers it through the share chooser as a file URI. If writing fails, the stack trace is
     * printed and nothing is shared.
     */
    public static void shareImage(Bitmap b, Context c) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        final String collectionName = c.getResources()
                .getString(R.style.TextAppearance_AppCompat_Notification_Title);
        String path = Environment.getExternalStorageDirectory() + File.separator + collectionName + ".jpg";
        File f = new File(path);
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        intent.putExtra(Intent.EXTRA_TEXT, "Generated from " + collectionName);
        c.startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * Adds an entry that holds a ready-made layout; the argument may be null, as in addTextItem.
     * At depth 0 the node is top level. Otherwise it walks up from the last item to the first node
     * whose level is below depth and makes that node the parent. So items must be non-empty and
     * that chain must contain such a node. The new node is appended to the flat list either way.
     */
    public void addLayoutItem(Object context) {
        LinearLayout lLayout = (LinearLayout) context;
        // A negative depth, which decreaseDepth can produce, is stored back as 0, so the node
        // becomes top level.
        if (depth < 0) {
            depth = 0;
        }
        if (depth == 0) {
            items.add(items.size(), new TreeNode("", lLayout));
        } else {
            TreeNode parentNode = items.get(items.size() - 1);
            while (parentNode.getLevel() >= depth) {
                parentNode = parentNode.getParent();
            }
            items.add(items.size(), new TreeNode("", lLayout));
            parentNode.addChild(items.get(items.size() - 1));
        }
        // While no view exists, only items changes; the adapter picks up the new node in
        // onCreateView.
        if (adapter != null) {
            List<Integer> nodesToRestore = adapter.restoreAllChildren();
            refreshAdapter(nodesToRestore);
            recyclerView.b(adapter.a() - 1);
        }
    }

    /**
     * Appends text, with the given click listener, to the last entry when that entry is at the
     * current depth. Otherwise it starts a new empty entry at this depth and tries again, which
     * relies on that new entry's level equalling depth. Items must be non-empty.
     */
    public void addTextItem(final String text, Object context) {
        TreeNode lastNode = items.get(items.size() - 1);
        if (lastNode.getLevel() == depth) {
            lastNode.appendText(text, (View.OnClickListener)context);
        } else {
            addLayoutItem(null);
            addTextItem(text, context);
        }
        if (adapter != null) {
            adapter.d(items.size() - 1);
        }
    }

    public void setController(ExpressionScreenBase c) {
        controller = c;
    }

    public void setLocked(boolean l) {
        locked = l;
    }

    /**
     * Queues an expression to be drawn boxed and crossed out. Invalidating makes the overlay
     * redraw as soon as it exists.
     */
    public void addCrossMark(Expression cancel) {
        highlights.add(new CrossBox(cancel));
        if (highlightView != null) {
            highlightView.invalidate();
        }
    }

    public void increaseDepth() {
        depth++;
    }

    /**
     * Queues a plain highlight box; its bounds are computed now and again on every draw.
     */
    public void addBox(Expression p) {
        highlights.add(new HighlightBox(p));
        if (highlightView != null) {
            highlightView.invalidate();
        }
    }

    /**
     * May take depth below 0; addLayoutItem clamps it when the next entry is added.
     */
    public void decreaseDepth() {
        depth--;
        if (adapter != null) {
            adapter.d();
        }
    }

    /**
     * Pending boxes are drawn like normal ones and also get a connector line from every box in
     * highlights.
     */
    public void addPendingBox(Expression subprob) {
        pendingHighlights.add(new HighlightBox(subprob));
        if (highlightView != null) {
            highlightView.invalidate();
        }
    }

    /**
     * Finishes the solving run, at most once until reset. Without an adapter it only sets
     * pendingStart, and onCreateView calls it again later. Otherwise it shows the floating button,
     * appends the actions row if it is not there yet, and removes all highlights. After the next
     * layout it scrolls the list and installs the button's touch listener.
     */
    public void beginWork() {
        if (!finished) {
            if (adapter == null) {
                pendingStart = true;
            } else {
                // Set before any other work, so the actions row and scrolling are not repeated if
                // this is called again.
                finished = true;
                pendingStart = false;
                adapter.e();
                saveFab.setVisibility(View.VISIBLE);
                if (!hasActionItem()) {
                    addActionItem();
                }
                adapter.d(adapter.a() - 1);
                clearHighlights();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.a_5(0);
                        recyclerView.scrollBy(0, 100);
                        recyclerView.setOnTouchListener(fabTouchListener);
                    }
                });
            }
        }
    }

    /**
     * A new problem starts unrated; onPause reports only a nonzero rating.
     */
    public void setProblem(Expression p) {
        currentProblem = p;
        rating = 0;
    }

    private com.shamanland.fab.c fabTouchListener;

    /**
     * Clears all worksheet state. Dropping the adapter makes the add methods touch only items
     * until onCreateView builds a new one. Clearing lastRatedProblem lets the same problem be
     * reported again.
     */
    public void reset() {
        finished = false;
        clearHighlights();
        items.clear();
        adapter = null;
        rating = 0;
        lastRatedProblem = null;
    }


    public void highlightProblem(Expression prob) {
        if (prob == null) {
            pendingDepth = 0;
        } else {
            NodeBounds box = new NodeBounds(prob);
            int x = box.getCenterX();
        }
    }

    public void clearHighlights() {
        highlights.clear();
        pendingHighlights.clear();
        if (highlightView != null) {
            highlightView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity.trackEvent(getActivity(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat)
                , "WorkView_anim_manager", "test");
        if (v.getId() == com.mathstudio.math.solver.R.id.workview_pause) {
            if (player.isPaused()) {
                // play
                if (player.isRunning() && controller != null && !controller.isFinished()) {
                    player.resume();
                    pauseButton.setImageResource(R.drawable.exo_controls_previous);
                }
            } else {
                // pause
                player.pause();
                pauseButton.setImageResource(R.drawable.exo_controls_rewind);
            }
        } else if (v.getId() == com.mathstudio.math.solver.R.id.workview_next_step) {
            // next step
            if (player.isRunning() && controller != null && !controller.isFinished()) {
                player.dispatchMessage(4);
            }
        } else if (v.getId() == com.mathstudio.math.solver.R.id.workview_back_step) {
        } else if (v.getId() == com.mathstudio.math.solver.R.id.workview_speed) {
            QuickActionMenu actionMenu = new QuickActionMenu(getActivity(), 1);
            String firstdata[] = {"Slow", "Normal", "Fast", "Finish"};
            for (int i = 0; i < firstdata.length; i++) {
                actionMenu.addItem(new QuickActionItem(i, firstdata[i]));
            }
            actionMenu.setAnimStyle(5);
            actionMenu.show(speedButton);
            actionMenu.setOnActionItemListener(new QuickActionMenu.ActionItemListener() {
                @Override
                public void onItemSelected(QuickActionMenu source, int pos, int actionId) {
                    switch (actionId) {
                        case 0:
                            Toast.makeText(getActivity(), "" + actionId, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(getActivity(), "" + actionId, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first so repeated calls do not duplicate the inflated menu.
        menu.clear();
        inflater.inflate(com.mathstudio.math.solver.R.menu.main, menu);
        boolean show = true;
        // Chart, save, share and favorites act on currentProblem, so they are shown only when a
        // problem is set.
        if (currentProblem == null) {
            show = false;
        }
        menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_chart).setVisible(show);
        menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_save).setVisible(show);
        menu.findItem(com.mathstudio.math.solver.R.id.menu_share).setVisible(show);
        menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_add_to_favorites).setVisible(show);

        menu.findItem(com.mathstudio.math.solver.R.id.menu_camera).setVisible(false);
        menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_grid).setVisible(false);

        MainActivity.prepareMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(
                R.layout.notification_template_big_media_narrow, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(com.mathstudio.math.solver.R.id.content_recyclerview);
        NavigationDrawerFragment drawer =
                (NavigationDrawerFragment) getFragmentManager().findFragmentById(com.mathstudio.math.solver.R.id.fragment_drawer);
        // Keeps the navigation drawer's selection on entry 1 while this screen is shown.
        if (drawer.getCurrentSelectedPosition() != 1) {
            drawer.updateSelectedItem(1);
        }
        ((ActionBarActivity) getActivity()).g().a(Translations.translate("Worksheet"));
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(
                new RecyclerView.k() {
                    @Override
                    public void a(RecyclerView recyclerView, int dx, int dy) {
                        super.a(recyclerView, dx, dy);
                        // The overlay is positioned in list coordinates, so it is redrawn on every
                        // scroll to keep the boxes on their expressions.
                        highlightView.invalidate();
                    }

                });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = recyclerView.c(v);
                    // Expands or collapses the tapped row's children. Any exception here is logged
                    // and ignored, so a tap on a row without a position cannot crash the list.
                    adapter.toggleChildren(position);
                    recyclerView.b(position);
                } catch (Exception ex) {
                    Log.e("Monkey", "WT");
                }
            }
        };

        adapter = new WorksheetAdapter(getActivity(), onClickListener);

        recyclerView.setAdapter(adapter);

        saveFab = (FloatingActionButton) rootView.findViewById(com.mathstudio.math.solver.R.id.wv_fab);
        // Hidden until there is a prompt or a finished worksheet; createPromptItem and beginWork
        // reveal it.
        saveFab.setVisibility(View.INVISIBLE);
        saveFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainActivity.trackEvent(getActivity(), getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat),
                        "FAB", "wv");
                // Opens a new, cleared input screen for entering another problem.
                InputFragment inputField = new InputFragment();
                inputField.setActivity(getActivity());
                inputField.clearEditor();
                MainActivity.showFragment(inputField, getActivity(), -1);
            }
        });

        fabTouchListener = new com.shamanland.fab.c(saveFab);

        pauseButton = (ImageButton) rootView.findViewById(com.mathstudio.math.solver.R.id.workview_pause);
        speedButton = (ImageButton) rootView.findViewById(com.mathstudio.math.solver.R.id.workview_speed);
        pauseButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        rootView.findViewById(com.mathstudio.math.solver.R.id.workview_next_step).setOnClickListener(this);
        rootView.findViewById(com.mathstudio.math.solver.R.id.workview_back_step).setOnClickListener(this);

        // An empty worksheet shows a single prompt row in place of entries.
        if (items == null || items.isEmpty()) {
            LeafNode itemsToAdd = createPromptItem();
            adapter.addNode(itemsToAdd);
        }
        adapter.addNodes(items);
        // Group positions saved under "groups_key" are collapsed again after the nodes are
        // re-added.
        if (savedInstanceState != null) {
            ArrayList<Integer>  nodesToRestore_ = savedInstanceState.getIntegerArrayList("groups_key");
            adapter.removeChildrenAt(nodesToRestore_);
        }

        // finished is cleared first so beginWork's guard lets it rebuild the actions row and
        // scrolling on the new adapter.
        if (pendingStart || finished) {
            finished = false;
            beginWork();
        }

        if (rating != 0) {
            adapter.setRating(rating);
        }

        highlightView = new HighlightView(getActivity());
        // The overlay is added to the container, not to rootView, so it sits over the fragment's
        // view; onDestroyView removes it again.
        container.addView(highlightView);
        highlightColor = Color.BLUE;
        player = ActionDispatcher.getInstance();

        MainActivity.trackScreen(getContext(), "WorkView");
        updateNavigationBar();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled starts false and stays false for the four items handled here; only other items
        // take the superclass result.
        boolean handled = false;
        switch (item.getItemId()) {
            case com.mathstudio.math.solver.R.id.menu_ic_chart:
                MainActivity.trackEvent(getActivity(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat)
                        , getResources().getString(R.style.Platform_V14_AppCompat), "WorkView_chart");
                openProblemInMain(currentProblem, getActivity());
                break;
            case com.mathstudio.math.solver.R.id.menu_share:
                MainActivity.trackEvent(getActivity(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat)
                        , getResources().getString(R.style.Platform_V14_AppCompat), "WorkView_share");
                Bitmap bitmap = renderWorksheet();
                if (bitmap != null) {
                    shareImage(bitmap, getActivity());
                }
                break;
            case com.mathstudio.math.solver.R.id.menu_ic_save:
                MainActivity.trackEvent(getActivity(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat)
                        , getResources().getString(R.style.Platform_V14_AppCompat), "WorkView_save");
                // The bitmap may be null when rendering stops early, and SaveImageTask then
                // reports it as already saved.
                Bitmap bmp = renderWorksheet();
                WorkViewFragment.SaveImageTask task = new WorkViewFragment.SaveImageTask(bmp, getActivity());
                task.execute(new String[0]);
                break;
            case com.mathstudio.math.solver.R.id.menu_ic_add_to_favorites:
                MainActivity.trackEvent(getActivity(), getResources().getString(R.style.RtlOverlay_DialogWindowTitle_AppCompat)
                        , getResources().getString(R.style.Platform_V14_AppCompat), "WorkView_add_to_favorites");
                InputFragment.saveToFavorites(getActivity(), currentProblem);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Full-size overlay that draws every box and, for each pending box, a line from the bottom
     * centre of each highlighted box to the pending box's top centre.
     */
    private class HighlightView extends View {
        Paint linePaint = new Paint();

        HighlightView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                if (!highlights.isEmpty()) {
                    for (HighlightBox box : highlights) {
                        box.draw(canvas);
                    }
                }
                if (!pendingHighlights.isEmpty()) {
                    linePaint.setStyle(Paint.Style.STROKE);
                    for (HighlightBox pending : pendingHighlights) {
                        pending.draw(canvas);
                        // Connect every highlighted box to the pending one
                        for (HighlightBox box : highlights) {
                            pending.updateBounds();
                            linePaint.setColor(highlightColor);
                            int startX = box.getBottomPoint().x;
                            int startY = box.getBottomPoint().y;
                            int endX = pending.getTopPoint().x;
                            int endY = pending.getTopPoint().y;
                            // An x of 0 means the box's bounds never resolved. A missing start
                            // moves to x = 50 dp. A missing end moves to 50 dp at the bottom of
                            // the window, so a line starting at (300,400) with an unresolved end
                            // runs down to the bottom-left area.
                            if (startX != 0 || endX != 0) {
                                if (startX == 0) {
                                    startX = MainActivity.dpToPx(50f, getActivity());
                                } else if (endX == 0) {
                                    endY = getActivity().getWindow().getDecorView().getMeasuredHeight();
                                    endX = MainActivity.dpToPx(50f, getActivity());
                                }
                            }
                            canvas.drawLine(startX, startY, endX, endY, linePaint);
                        }
                    }
                }
            } catch (Error | Exception ex) {
                Logger.logError("wv", "Highlight draw");
            }
        }
    }

    /**
     * Highlight rectangle with its own paint. Bounds are refreshed on each draw because the list
     * scrolls under the overlay, and the paint's color is put back afterwards.
     */
    private class HighlightBox extends NodeBounds {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        protected HighlightBox(Expression p) {
            super(p);
        }

        public void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            updateBounds();
            int oldColor = paint.getColor();
            paint.setColor(highlightColor);
            canvas.drawRect(left, top, left + width, top + height, paint);
            paint.setColor(oldColor);
        }

    }

    /**
     * Like a highlight box, but also draws both diagonals to mark a cancelled term.
     */
    private class CrossBox extends HighlightBox {
        Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CrossBox(Expression prob) {
            super(prob);
        }

        @Override
        public void draw(Canvas canvas) {
            updateBounds();
            crossPaint.setStyle(Paint.Style.STROKE);
            int oldColor = crossPaint.getColor();
            crossPaint.setColor(highlightColor);
            canvas.drawRect(left, top, left + width, top + height, crossPaint);
            canvas.drawLine(left, top, left + width, top + height, crossPaint);
            canvas.drawLine(left + width, top, left, top + height, crossPaint);
            crossPaint.setColor(oldColor);
        }


    }

    /**
     * Caches an expression's rectangle in list coordinates. The fields stay 0 until a non-null
     * rectangle is found, which HighlightView treats as unresolved. Failures in the constructor
     * are logged, not thrown.
     */
    private class NodeBounds {
        protected int height;
        protected int left;
        protected Expression expression;
        protected int width;
        protected int top;

        protected NodeBounds(Expression p) {
            expression = p;
            try {
                updateBounds();
            } catch (Exception ex) {
                Log.e("getRect", ex.getMessage() + " | " + ExpressionScreenBase.root);
            }
        }

        /**
         * Bottom centre of the box; for left 100, width 60, top 20 and height 40 it is (130,60),
         * and getTopPoint gives (130,20).
         */
        public Point getBottomPoint() {
            return new Point(getCenterX(), top + height);
        }

        public int getCenterX() {
            return left + width / 2;
        }

        public Point getTopPoint() {
            return new Point(getCenterX(), top);
        }

        /**
         * Keeps the last known bounds when getContext throws or getProblemBounds returns null, so
         * a box that briefly has no view does not jump to 0.
         */
        protected final void updateBounds() {
            try {
                expression.getContext();
            } catch (Exception ex) {
                return;
            }
            Rect rect = getProblemBounds(expression);
            if (rect != null) {
                left = rect.left;
                top = rect.top;
                width = rect.width();
                height = rect.height();
            }
        }


    }

    @Override
    public void onPause() {
        clearHighlights();

        if (rating != 0 && currentProblem != null) {
            if (lastRatedProblem == null ||
                    !ExpressionMatcher.isEquivalent(lastRatedProblem, currentProblem)) {
                lastRatedProblem = currentProblem;
                MainActivity.sendTimedEvent(getActivity(), "Rating", currentProblem.toString(),
                        "" + (InputFragment.getLaunchCount(getActivity()) +
                                InputFragment.getSolveCount(getActivity())), (int) rating);
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setNavigationBarColor(getResources().getColor(com.mathstudio.math.solver.R.color.myPrimaryDarkColor));
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (highlightView != null && highlightView.getParent() != null) {
            ((ViewGroup) highlightView.getParent()).removeView(highlightView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        updateNavigationBar();

        super.onResume();

    }

    /**
     * Sets the light navigation bar color used by this screen; onPause switches back to the dark
     * color.
     */
    public void updateNavigationBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setNavigationBarColor(getResources().getColor(com.mathstudio.math.solver.R.color.myNavigationColorLight));
        }
    }

}
