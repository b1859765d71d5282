/*
 * Shows a speech-bubble dialog next to the monster inside the container that MonsterView supplies.
 * The bubble is either centred over a dimmed screen or points with a triangle at an anchor view.
 * One shared instance comes from getInstance, and its constructor builds the views only once the
 * host is attached. Every public entry point first checks the host and the monster-enabled
 * preference. show, showForView and showWithExtension set the text and extension views and then
 * call display, which re-adds the overlay, bubble and monster and positions them after the next
 * layout pass. hide puts back the host's normal views and returns the monster to its place.
 */
package app.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.animation.PositionAnimator;
import app.core.helpers.CommonHelpers;
import app.map.support.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class SimpleMonsterDialog {

  public static SimpleMonsterDialog instance;

  /**
   * Common elements
   */
  public MonsterView host;

  public RelativeLayout dialogView;

  public TextView titleView;

  public ImageView monsterImage;

  public String title = "";
  public String message = "";

  public TextView messageView;
  public Button primaryButton;
  public Button secondaryButton;
  /**
   * Pointing
   */

  public static final int overlayColor = Color.parseColor("#BF56688A");
  public RelativeLayout backgroundOverlay;
  public View anchorOverlay;
  public View anchorView;
  public View bottomTriangle;
  /**
   * Holds STATE_SHOWING or STATE_HIDDEN; it starts hidden, so a hide() before any display returns
   * at once.
   */
  public int state;
  private static final int STATE_SHOWING = 0;

  private static final int STATE_HIDDEN = 4;
  public PositionAnimator arrowAnimator;

  /**
   * Extensions
   */
  public LinearLayout extensionLayout;
  /**
   * Tracks the views put into extensionLayout so clearExtensions can take them out; a non-empty
   * list also lets display accept an empty message.
   */
  public ArrayList<View> extensionViews = new ArrayList<>();

  private static final String TAG = "SimpleMonsterDialog";

  /**
   * Created on the first call, and created again while the constructor returned early and left the
   * views null. Otherwise every later call returns that same object.
   */
  public static SimpleMonsterDialog getInstance() {
    if (instance == null || instance.dialogView == null) {
      instance = new SimpleMonsterDialog();
    }
    return instance;
  }

  public SimpleMonsterDialog() {
    this.state = STATE_HIDDEN;
    this.host = MonsterView.getInstance();

    // Returning here leaves dialogView and the other views null, which makes getInstance build a
    // fresh instance on its next call.
    if (!host.attached) {
      CommonHelpers.logMessage(TAG, "Monster layout not ready yet");
      return;
    }

    if (host.container == null) {
      return;
    }

    LayoutInflater factory = LayoutInflater.from(Application.instance());

    dialogView = (RelativeLayout) factory.inflate(R.layout.monster_dialog_simple, null);
    monsterImage = (ImageView) dialogView.findViewById(R.id.ivMonster);
    titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
    messageView = (TextView) dialogView.findViewById(R.id.tvMessage);
    bottomTriangle = dialogView.findViewById(R.id.bottomTriangle);
    // The triangle stays hidden for centred dialogs; only showForView makes it visible.
    bottomTriangle.setVisibility(View.GONE);

    primaryButton = (Button) dialogView.findViewById(R.id.btPrimary);
    secondaryButton = (Button) dialogView.findViewById(R.id.btSecondary);

    // Both buttons stay hidden until configureButton is given a non-empty title.
    primaryButton.setVisibility(View.GONE);
    secondaryButton.setVisibility(View.GONE);

    // Adds 8 dp of horizontal padding; display later adds the left padding back when it places the
    // monster.
    int padding = AppUtils.dpToPixels(Application.instance(), 8);

    CommonHelpers.setPaddingCompat(dialogView, padding, 0, padding, 0);

    backgroundOverlay = new RelativeLayout(Application.instance());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    backgroundOverlay.setLayoutParams(lp);
    backgroundOverlay.setClickable(true);
    backgroundOverlay.setBackgroundColor(ContextCompat.getColor(Application.instance(), R.color.monster_obfuscate_view_color));
    backgroundOverlay.setClickable(true);
    // Swallows clicks so the views behind the overlay are not reached
    backgroundOverlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    arrowAnimator = new PositionAnimator(Application.instance());
  }

  public void show(String title, String message) {
    if (!host.attached) {
      CommonHelpers.logMessage(TAG, "Monster layout not ready yet");
      return;
    }

    if (!AppPreferences.getInstance().isMonsterEnabled()) {
      return;
    }

    // Removes the views of an earlier showWithExtension call so a plain message shows without
    // them.
    clearExtensions();
    this.title = title;
    this.message = message;

    display();
  }

  public void showForView(View view) {
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    if (view == null) {
      return;
    }

    if (!AppPreferences.getInstance().isMonsterEnabled()) {
      return;
    }

    // bottomTriangle is null when the constructor returned before inflating the layout.
    if (this.bottomTriangle == null) {
      CommonHelpers.logDebug(TAG, "View not ready yet, called in show()");
      return;
    }

    // Runs before the tag checks, so a view without a MessageTag still clears the extensions
    // before returning.
    clearExtensions();

    Object tag = view.getTag();

    if (tag == null) {
      return;
    }

    if (tag instanceof MessageTag == false) {
      return;
    }

    bottomTriangle.setVisibility(View.VISIBLE);
    // A non-null anchorView makes display point the bubble at this view instead of centring it.
    this.anchorView = view;

    MessageTag mtag = (MessageTag) tag;

    this.title = mtag.title;
    this.message = mtag.message;

    display();
  }

  public boolean isVisible() {
    return state == STATE_SHOWING;
  }

  public void removeViews() {
    // Also detaches the host's own views so display and hide can re-add them in their own stacking
    // order; detach skips null views and views without a parent.
    detach(backgroundOverlay);
    detach(dialogView);
    detach(host.monsterLayout);
    detach(host.deleteButton);
    detach(host.gradientView);
    detach(anchorOverlay);
  }

  public final void clearExtensions() {
    if (extensionViews == null || extensionLayout == null) {
      return;
    }

    if (extensionViews.isEmpty()) {
      return;
    }

    for (View view : extensionViews) {
      // extensionLayout is null until showWithExtension first looks it up, and the guard above
      // returns in that case.
      extensionLayout.removeView(view);
    }

    extensionViews.clear();
  }

  private static final int ANIMATION_DURATION = 200;

  public final void display() {
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    if (!AppPreferences.getInstance().isMonsterEnabled()) {
      return;
    }

    if (host.container == null) {
      return;
    }

    if (host.container.getContext() == null) {
      return;
    }

    if (this.title == null || this.title.isEmpty()) {
      return;
    }

    // An empty message passes only when extension views exist, e.g. showWithExtension(title, "",
    // view); a null message is always rejected.
    if (this.message == null || (this.message.isEmpty() && extensionViews.isEmpty())) {
      return;
    }


    messageView.setVisibility(this.message.isEmpty() ? View.GONE : View.VISIBLE);

    state = STATE_SHOWING;

    // addView would fail for a view that still has a parent, so every view is detached before a
    // repeated display re-adds it.
    removeViews();

    titleView.setText(this.title);
    messageView.setText(this.message);

    // The order of adding sets the stacking: overlay at the bottom, then the bubble, then the
    // monster on top.
    host.container.addView(backgroundOverlay);
    host.container.addView(dialogView);
    host.container.addView(host.monsterLayout);

    // Sizes are read only after the layout pass because getWidth and getHeight are 0 until the new
    // views have been measured.
    host.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        // The listener removes itself, so each display call positions the views once.
        host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int windowWidth = host.container.getMeasuredWidth();
        int windowHeight = host.container.getMeasuredHeight();

        if (anchorView != null) {

          backgroundOverlay.setBackground(createOverlayBackground());

          int[] location = AppUtils.getLocationOnScreen(anchorView);
          // Drops the click catcher left by an earlier display before making a new one.
          detach(anchorOverlay);
          anchorOverlay = new View(Application.instance());

          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
          anchorOverlay.setLayoutParams(lp);
          anchorOverlay.setBackgroundColor(Color.TRANSPARENT);
          anchorOverlay.setX(location[0]);
          anchorOverlay.setY(location[1]);
          // The transparent view covers the anchor above the overlay, so a tap there still reaches
          // the anchor and then closes the dialog.
          anchorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (anchorView != null) {
                anchorView.performClick();
              }
              hide();
            }
          });

          host.container.addView(anchorOverlay);

          // The bubble goes above the anchor, lowered by a quarter of the triangle height; e.g.
          // anchor top 500, bubble height 300 and triangle height 40 give 500 - 300 - 10 = 190,
          // and negative results are clamped to 0.
          float bubbleY = location[1] - dialogView.getHeight() - bottomTriangle.getHeight() / 4;

          boolean topNegative = bubbleY < 0;

          if (topNegative) {
            bubbleY = 0;
          }
          dialogView.setY(bubbleY);

          // The triangle starts at the bubble's right inner edge, 10 dp in from the padding.
          float max = dialogView.getX() + dialogView.getWidth() - dialogView.getPaddingRight() - bottomTriangle.getWidth() - AppUtils.dpToPixels(host.container.getContext(), 10);

          bottomTriangle.setX(max);

          // It then slides to the anchor's centre; e.g. anchor x 100, width 80 and triangle width
          // 20 give 100 + 40 - 10 = 130.
          arrowAnimator.animatePosition(bottomTriangle, location[0] + anchorView.getWidth() / 2 - bottomTriangle.getWidth() / 2, bottomTriangle.getY(), 0, ANIMATION_DURATION);
        } else {
          // Centres the bubble vertically; e.g. container height 1920 and bubble height 400 give
          // 960 - 200 = 760.
          dialogView.setY(windowHeight / 2 - dialogView.getHeight() / 2);
          backgroundOverlay.setBackgroundColor(overlayColor);
        }

        float monsterWidth = monsterImage != null ? monsterImage.getWidth() : 0;
        // The target is the monster image's spot in container coordinates: the image offset plus
        // the bubble's position and left padding.
        host.moveToPoint(monsterWidth, monsterImage == null || dialogView == null ? null : new PointF(monsterImage.getX() + dialogView.getX() + dialogView.getPaddingLeft(), monsterImage.getY() + dialogView.getY()));
      }
    });
  }

  public void setTitle(String title) {
    if (title == null || title.isEmpty()) {
      return;
    }

    if (titleView == null) {
      return;
    }

    this.title = title;

    // Fades the title out and sets the text only when the fade ends, reading the field then, so
    // quick repeated calls show the latest title.
    titleView.animate().setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        titleView.setText(SimpleMonsterDialog.this.title);

        // The listener is cleared before fading back in because the animator keeps its listener;
        // otherwise the fade-in's end would start the fade-out again.
        titleView.animate().setListener(null).alpha(1f)
                .setDuration(ANIMATION_DURATION).start();
      }
    }).alpha(0f).setDuration(ANIMATION_DURATION).start();
  }

  public void showWithExtension(String title, String message, View view) {
    // A null view leaves the array with one null entry, which the loop below skips.
    View[] views = new View[]{view};
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    if (!AppPreferences.getInstance().isMonsterEnabled()) {
      return;
    }

    this.title = title;
    this.message = message;
    clearExtensions();
    // Looked up on each call, which also makes extensionLayout available to clearExtensions from
    // then on.
    extensionLayout = (LinearLayout) dialogView.findViewById(R.id.layoutExtension);
    for (int i = 0; i < views.length; i++) {
      if (views[i] != null) {
        extensionViews.add(views[i]);
        extensionLayout.addView(views[i]);
      }
    }

    display();
  }

  public final PaintDrawable createOverlayBackground() {
    PaintDrawable mPaint = new PaintDrawable();
    mPaint.setShape(new RectShape());
    // resize runs whenever the drawable's bounds change and reads anchorView's position at that
    // moment.
    mPaint.setShaderFactory(new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        int[] location = AppUtils.getLocationOnScreen(anchorView);
        // The gradient is transparent at the anchor's centre and reaches overlayColor at twice the
        // anchor's width; CLAMP fills the rest. E.g. an anchor at (100, 500) sized 80 by 40 gives
        // centre (140, 520) and radius 160.
        return new RadialGradient(
                location[0] + anchorView.getWidth() / 2,
                location[1] + anchorView.getHeight() / 2,
                anchorView.getWidth() * 2,
                0, overlayColor, Shader.TileMode.CLAMP
        );
      }
    });
    return mPaint;
  }

  public void setSecondaryButton(String title, View.OnClickListener listener) {
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    configureButton(secondaryButton, title, listener);
  }

  public final void detach(View view) {
    if (view != null) {
      ViewGroup group = ((ViewGroup) view.getParent());
      if (group != null) {
        group.removeView(view);
      }
    }
  }

  public void hide() {
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    // Returning here keeps a second hide from re-adding host views that are already attached.
    if (state == STATE_HIDDEN) {
      return;
    }

    state = STATE_HIDDEN;

    // Clearing the text makes a later display without new text return at its title check.
    this.title = "";
    this.message = "";
    primaryButton.setVisibility(View.GONE);
    primaryButton.setOnClickListener(null);
    secondaryButton.setVisibility(View.GONE);
    secondaryButton.setOnClickListener(null);

    removeViews();

    if (this.anchorView != null) {
      this.anchorView = null;
      bottomTriangle.setVisibility(View.GONE);
    }

    // Restores the host's resting views, with the delete button added last so it sits on top.
    host.container.addView(host.gradientView);
    host.container.addView(host.monsterLayout);
    host.container.addView(host.deleteButton);

    host.returnToPosition();
  }

  public void setPrimaryButton(String title, View.OnClickListener listener) {
    if (!host.attached) {
      CommonHelpers.logDebug(TAG, "Monster layout not ready yet");
      return;
    }

    if (primaryButton != null) {
      // Restores the primary button's background and enabled state, which may have been changed
      // while the dialog was in use.
      primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
      primaryButton.setEnabled(true);
    }
    configureButton(primaryButton, title, listener);
    // The empty title makes configureButton return at once, so the secondary button is left as it
    // was.
    configureButton(secondaryButton, "", null);
  }

  public final void configureButton(Button button, String title, View.OnClickListener listener) {
    // A null or empty title leaves the button unchanged, including its visibility and listener.
    if (title == null || title.isEmpty()) {
      return;
    }
    if (button == null) {
      CommonHelpers.logDebug(TAG, "View not ready yet, called in setButton()");
      return;
    }

    button.setVisibility(View.VISIBLE);
    button.setText(title);
    button.setOnClickListener(listener);

    // Without a listener, the button's only action is to close the dialog.
    if (listener == null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hide();
        }
      });
    }
  }

}
