/*
 * Runs a draggable floating button inside a host ViewGroup, kept as one shared instance. attachTo
 * measures the container once and derives the sizes and six snap points. createViews then builds
 * the button with its badge, a bottom gradient and a delete target. onTouch turns a short, still
 * press into a refresh request and a wider or longer move into a drag. On release the drag snaps
 * to the nearest point, and a drop on the delete target disables the feature. The position index
 * and enabled flag live in AppPreferences, and the show, return, expand and move methods use the
 * animators and views created by attachTo and createViews.
 */
package app.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.animation.PositionAnimator;
import app.animation.SizeAnimator;
import app.core.helpers.CommonHelpers;
import app.map.support.AppPreferences;
import app.util.AppUtils;
import ui.listeners.OnDoneListener;
import ui.listeners.OnFinishListener;
import ui.listeners.OnRefreshListener;
import ui.listeners.OnRetryListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class MonsterView implements View.OnTouchListener {
	/**
	 * Created lazily on the first getInstance call.
	 */
	public static MonsterView instance;
	/**
	 * Six snap points, each a top-left corner for the monster layout: indices 0 to 2 lie on the
	 * left edge and 3 to 5 on the right, at a quarter, half and three quarters of the height.
	 */
	public PointF[] points;
	/**
	 * Measured height and width of the container; while both are zero, attachTo waits for a layout
	 * pass before building views.
	 */
	public int bottomY = 0;
	public int right = 0;
	public int monsterSize = 0;
	public int badgeSize = 0;
	public int badgeTextSize = 0;
	public int bombSize = 0;
	/**
	 * pulled is set once the monster has been parked on the enlarged delete target. pulledNow
	 * marks that the finger is inside the delete zone. touchable blocks re-entry while the target
	 * shrinks back. pendingPull stays true until the zone is entered, so leaving it triggers the
	 * shrink only once.
	 */
	public boolean pulled = false;
	public boolean pulledNow = false;
	public boolean touchable = true;
	public boolean pendingPull = true;
	/**
	 * Index into points, read from and written to the pref_monster_position preference.
	 */
	public int position = 0;
	public Interpolator interpolator = new OvershootInterpolator(2f);
	/**
	 * Set by moveToPoint; while true, onTouch ignores events and returnToPosition sends the
	 * monster home.
	 */
	public boolean isBusy = false;
	public float downX = 0, downY = 0;
	public float upX = 0, upY = 0;
	/**
	 * Despite the name, holds the ACTION_DOWN time in milliseconds, or zero after ACTION_UP.
	 */
	public long clickInterval = 0;
	public long pressDuration = 0;
	public boolean isDragging = false;
	public PositionAnimator animator;
	public SizeAnimator viewAnimator;
	public PositionAnimator pullAnimator;
	public TextView badgeView;
	public ImageView deleteButton;
	public ImageView monsterButton;
	public ViewGroup container;
	public ViewGroup monsterLayout;
	public View gradientView;
	public Vibrator vibrator;
	public OnRefreshListener refreshListener;
	public OnDoneListener readyListener;
	public boolean attached = false;

	public static MonsterView getInstance() {
		if (instance == null) {
			instance = new MonsterView();
		}
		return instance;
	}

	public void attachTo(ViewGroup container) {
		if (container == null) return;
		Context context = Application.instance();
		if (context == null) return;
		// Re-attaching to the same container keeps the existing views and only ends an unfinished
		// drag and resets the icon.
		if (this.container == container) {
			if (!AppPreferences.getInstance().isMonsterEnabled()) return;
			if (isDragging) { // return to position
				// While the dialog is visible the drag is left alone; otherwise the monster goes
				// home, and the delete target shrinks to bombSize and drops below the bottom edge.
				if (!SimpleMonsterDialog.getInstance().isVisible()) {
					returnToPosition();
					if (animator != null && deleteButton != null && gradientView != null) {
						animator.animatePosition(
								gradientView, 0, bottomY, 0, 130);
						viewAnimator.animateSize(
								deleteButton, bombSize, 130, new OnFinishListener() {
									@Override
									public void onFinished() {
										animator.animatePosition(
												deleteButton, deleteButton.getX(), bottomY, 0, 130);
									}
								});
					}
				}
			}
			if (monsterButton != null) {
				AppUtils.getPlaceholderIcon();
				monsterButton.setImageResource(R.drawable.monster);
			}
			return;
		}
		// For a new container, the views are detached from the old one and the state is cleared
		// before fresh views are built.
		isBusy = false;
		isDragging = false;
		if (this.container != null && monsterLayout != null) {
			ViewGroup parentView = (ViewGroup) monsterLayout.getParent();
			if (parentView != null) {
				this.container.removeView(this.monsterLayout);
				this.container.removeView(deleteButton);
				this.container.removeView(gradientView);
			}
		}
		this.container = null;
		monsterLayout = null;
		readyListener = null;
		readyListener = null;
		attached = false;
		this.container = container;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		viewAnimator = new SizeAnimator(context);
		animator = new PositionAnimator(context);
		// Sizes from an earlier measurement are reused; without them the container has no measured
		// size yet, so the work waits for its first layout pass.
		if (bottomY != 0 || right != 0) createViews(context);
		else
			this.container.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removing the listener first makes measurement and view creation run
							// only once.
							MonsterView.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							MonsterView.this.right = MonsterView.this.container.getMeasuredWidth();
							MonsterView.this.bottomY = MonsterView.this.container.getMeasuredHeight();
							// Worked example: a 1080 by 1920 container gives 216 unless 80dp is
							// smaller. With a 160 pixel cap, bombSize is 91, badgeSize 40 and
							// badgeTextSize 10.
							MonsterView.this.monsterSize = right / 5;
							int maxSize = AppUtils.dpToPixels(MonsterView.this.container.getContext(), 80);
							if (MonsterView.this.monsterSize > maxSize) MonsterView.this.monsterSize = maxSize;
							MonsterView.this.bombSize = (int) ((double) MonsterView.this.monsterSize / 1.75d);
							MonsterView.this.badgeSize = (MonsterView.this.monsterSize / 4);
							MonsterView.this.badgeTextSize = (MonsterView.this.badgeSize / 4);
							MonsterView.this.points = new PointF[6]; //rowCount * columnCount
							// Since x is the layout's left edge, left points sit a quarter of the
							// monster off-screen and right points stick out a quarter past the
							// right edge. With right 1080 and monsterSize 160, x is -40 or 960,
							// and y is 480, 960 or 1440 for a height of 1920.
							MonsterView.this.points[0] = new PointF(-MonsterView.this.monsterSize * 0.25f,
							                                        MonsterView.this.bottomY / 4);
							MonsterView.this.points[1] = new PointF(-MonsterView.this.monsterSize * 0.25f,
							                                        MonsterView.this.bottomY / 4 * 2);
							MonsterView.this.points[2] = new PointF(-MonsterView.this.monsterSize * 0.25f,
							                                        MonsterView.this.bottomY / 4 * 3);
							MonsterView.this.points[3] = new PointF(MonsterView.this.right - MonsterView.this.monsterSize * 0.75f,
							                                        MonsterView.this.bottomY / 4);
							MonsterView.this.points[4] = new PointF(MonsterView.this.right - MonsterView.this.monsterSize * 0.75f,
							                                        MonsterView.this.bottomY / 4 * 2);
							MonsterView.this.points[5] = new PointF(MonsterView.this.right - MonsterView.this.monsterSize * 0.75f,
							                                        MonsterView.this.bottomY / 4 * 3);
							createViews(context);
						}
					});
	}

	public final void createViews(Context context) {
		// A stored index outside the range of points is replaced by 0 and saved back.
		position = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
		if (position < 0 || position > points.length - 1) {
			position = 0;
			AppPreferences.getInstance().setMonsterPosition(position);
		}
		monsterLayout = new RelativeLayout(context);
		monsterLayout.setX(points[position].x);
		monsterLayout.setY(points[position].y);
		monsterButton = new ImageButton(context);
		monsterButton.setBackgroundColor(Color.TRANSPARENT);
		AppUtils.getPlaceholderIcon();
		monsterButton.setImageResource(R.drawable.monster);
		monsterButton.setScaleType(ScaleType.FIT_XY);
		monsterLayout.addView(monsterButton);
		LayoutParams monsterLayoutParams = monsterButton.getLayoutParams();
		monsterLayoutParams.height = monsterLayoutParams.width = monsterSize;
		monsterButton.setLayoutParams(monsterLayoutParams);
		CommonHelpers.setPaddingCompat(monsterButton, 0, 0, 0, 0);
		monsterButton.setX(0);
		monsterButton.setY(0);
		badgeView = new TextView(context);
		badgeView.setVisibility(View.INVISIBLE);
		badgeView.setText("1");
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setBackgroundResource(R.drawable.circle_badge_monster);
		monsterLayout.addView(badgeView);
		LayoutParams badgeLayoutParams = badgeView.getLayoutParams();
		badgeLayoutParams.height = badgeLayoutParams.width = badgeSize;
		badgeView.setLayoutParams(badgeLayoutParams);
		badgeView.setTextSize(badgeTextSize);
		badgeView.setTextColor(Color.WHITE);
		CommonHelpers.setPaddingCompat(badgeView, 0, 0, 0, 0);
		// Right-column points (index 3 and up) put the badge on the monster's left side, facing
		// the screen, and left-column points put it at the right edge; it sits in the bottom
		// corner either way.
		if (position > points.length / 2 - 1) badgeView.setX(0);
		else badgeView.setX(monsterSize - badgeSize);
		badgeView.setY(monsterSize - badgeSize);
		// The gradient and the delete target start at y = bottomY, just below the visible
		// container, and slide up during a drag.
		gradientView = new View(context);
		gradientView.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
		container.addView(gradientView);
		LayoutParams gradientLayoutParams = gradientView.getLayoutParams();
		gradientLayoutParams.width = right;
		gradientLayoutParams.height = bottomY;
		gradientView.setLayoutParams(gradientLayoutParams);
		gradientView.setX(0);
		gradientView.setY(bottomY);
		// The order of addView sets the drawing order: the gradient is below the monster and the
		// delete target above it.
		container.addView(monsterLayout);
		deleteButton = new ImageView(context);
		deleteButton.setImageResource(R.drawable.delete);
		container.addView(deleteButton);
		LayoutParams bombLayoutParams = deleteButton.getLayoutParams();
		bombLayoutParams.height = bombLayoutParams.width = bombSize;
		deleteButton.setLayoutParams(bombLayoutParams);
		deleteButton.setX(right / 2 - bombSize / 2);
		deleteButton.setY(bottomY);
		setTouchable(true);
		// Views are built even when the feature is disabled, so that enableAndShow can reveal them
		// later.
		if (!AppPreferences.getInstance().isMonsterEnabled()) {
			monsterLayout.setVisibility(View.GONE);
		}
		else monsterLayout.setVisibility(View.VISIBLE);
		attached = true;
		if (readyListener != null) readyListener.onDone();
	}

	/**
	 * One listener goes on the layout, the button and the badge, so a touch on any of them reaches
	 * onTouch. Passing false removes it and makes the layout unclickable. Only monsterLayout is
	 * checked, so createViews must have run.
	 */
	public final void setTouchable(boolean touchable) {
		if (monsterLayout == null) return;
		monsterLayout.setClickable(touchable);
		monsterLayout.setOnTouchListener(touchable ? this : null);
		monsterButton.setOnTouchListener(touchable ? this : null);
		badgeView.setOnTouchListener(touchable ? this : null);
	}

	public void hideMonster() {
		if (!AppPreferences.getInstance().isMonsterEnabled()) return;
		if (monsterLayout == null) return;
		// Slides out past the nearer side, to twice the container width on the right or minus that
		// on the left, keeping the home row, then becomes GONE.
		animator.animatePosition(
				monsterLayout,
				monsterLayout.getX() > right / 2 ? right * 2 : -right * 2,
				points[position].y,
				0,
				0,
				new OnFinishListener() {
					@Override
					public void onFinished() {
						if (monsterLayout == null) return;
						monsterLayout.setVisibility(View.GONE);
					}
				},
				null);
	}

	public void showMonster() {
		if (!AppPreferences.getInstance().isMonsterEnabled()) return;
		if (monsterLayout == null) return;
		monsterLayout.setVisibility(View.VISIBLE);
		// Rereads the saved index in case it changed while hidden, clamping it as createViews
		// does.
		position = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
		if (position < 0 || position > points.length - 1) {
			position = 0;
			AppPreferences.getInstance().setMonsterPosition(position);
		}
		// Restores full size first, then moves to the home point; the delete target is reset to
		// bombSize too.
		viewAnimator.animateSize(
				monsterLayout,
				monsterSize,
				100,
				new OnFinishListener() {
					@Override
					public void onFinished() {
						animator.animatePosition(
								monsterLayout,
								points[position].x,
								points[position].y,
								0,
								0,
								null,
								null);
					}
				});
		viewAnimator.animateSize(deleteButton, bombSize, 0, 100, null);
	}

	public void hideBadge() {
		if (monsterButton == null || badgeView == null) return;
		if (badgeView.getVisibility() == View.VISIBLE) badgeView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing unless a drag or moveToPoint is active. It clears both flags, drops the delete
	 * target and gradient out of view, restores full size, then springs back with the overshoot
	 * interpolator.
	 */
	public void returnToPosition() {
		if (isBusy || isDragging) {
			isBusy = false;
			animator.animatePosition(
					deleteButton, deleteButton.getX(), bottomY, 0, 100);
			animator.animatePosition(
					gradientView, 0, bottomY, 0, 100);
			isDragging = false;
			viewAnimator.animateSize(
					monsterLayout, monsterSize, 0, 100, new OnFinishListener() {
						@Override
						public void onFinished() {
							animator.animatePosition(
									monsterLayout,
									points[position].x,
									points[position].y,
									0,
									300,
									null,
									interpolator);
						}
					});
		}
	}

	public void enableAndShow() {
		AppPreferences.getInstance().setMonsterEnabled(true);
		showMonster();
	}

	public void expandMonster() {
		if (monsterLayout == null) return;
		if (monsterButton == null) return;
		if (badgeView == null) return;
		// Skipped during a drag or move, so the bounce does not fight the finger or another
		// animation.
		if (isBusy) return;
		if (isDragging) return;
		if (badgeView.getVisibility() != View.VISIBLE) {
			badgeView.setVisibility(View.VISIBLE);
		}
		// Touch stays off for the bounce and is turned back on in the last callback.
		setTouchable(false);
		badgeView.setText("1");
		// A bounce still running is cancelled with its callback cleared, and the layout is put
		// back on its home point, so repeated calls start from the same place instead of drifting
		// up.
		if (pullAnimator != null) {
			if (pullAnimator.animatorSet != null && pullAnimator.animatorSet.isRunning()) {
				pullAnimator.animatorSet.cancel();
				pullAnimator.callback = null;
			}
			if (monsterLayout != null) {
				monsterLayout.setX(points[position].x);
				monsterLayout.setY(points[position].y);
			}
		}
		pullAnimator = new PositionAnimator(container.getContext());
		// Moves up by a quarter of its height and back down: a 160 pixel layout moves 40 pixels
		// each way.
		pullAnimator.animatePosition(
				monsterLayout,
				monsterLayout.getX(),
				monsterLayout.getY() - (monsterLayout.getHeight() / 4),
				0,
				150,
				new OnFinishListener() {
					@Override
					public void onFinished() {
						if (monsterLayout == null) return;
						pullAnimator.animatePosition(
								monsterLayout,
								monsterLayout.getX(),
								monsterLayout.getY() + (monsterLayout.getHeight() / 4),
								0,
								150,
								new OnFinishListener() {
									@Override
									public void onFinished() {
										setTouchableOf(MonsterView.this, true);
									}
								},
								null);
					}
				},
				null);
	}

	/**
	 * Static form of setTouchable, used by the final bounce callback in expandMonster.
	 */
	public static void setTouchableOf(MonsterView monsterView, boolean b) {
		monsterView.setTouchable(b);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While moveToPoint is active, touches pass through unhandled.
		if (isBusy) return false;
		switch (event.getAction()) {
			// A gesture starts here: the delete-zone flags are cleared and the raw screen position
			// and time are recorded.
			case MotionEvent.ACTION_DOWN:
				pulledNow = false;
				touchable = true;
				pendingPull = true;
				isDragging = false;
				clickInterval = System.currentTimeMillis();
				pressDuration = 0;
				downX = event.getRawX();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				upX = event.getRawX();
				upY = event.getRawY();
				// Small moves soon after the press are not yet a drag: within 1000 ms and under
				// 100 pixels on both axes, the event is left to the view. After 1000 ms, any move
				// starts the drag.
				if (!isDragging && System.currentTimeMillis() - clickInterval <= 1000
						&& (Math.abs(upX - downX) < 100)
						&& (Math.abs(upY - downY) < 100)) {
					return false;
				}
				// start dragging: shrink the monster and show the delete button
				if (!isDragging) {
					// Runs once per drag: with monsterSize 160 the layout shrinks to about 133 and
					// the badge to a fifth of badgeSize, and the delete target rises two of its
					// heights above the bottom, centered.
					viewAnimator.animateSize(
							monsterLayout, monsterSize / 1.2f, 0, 100, null);
					viewAnimator.animateSize(
							badgeView,
							badgeSize / 5f,
							0,
							100,
							null);
					vibrator.vibrate(100);
					isDragging = true;
					deleteButton.setY(bottomY);
					animator.animatePosition(
							deleteButton,
							(right / 2) - (bombSize / 2),
							bottomY - bombSize * 2,
							0,
							130);
					gradientView.setY(bottomY);
				}
				// The delete zone is the target's span widened by half a monster on each side,
				// below the target's top edge. touchable must be true, so the zone cannot be
				// re-entered while the target shrinks back.
				if (upX > deleteButton.getX() - (monsterSize / 2)
						&& upX < deleteButton.getX() + deleteButton.getWidth() + (monsterSize / 2)
						&& upY > deleteButton.getY() && touchable) {
					pendingPull = false;
					// Only the first event inside the zone acts: it vibrates, grows the target to
					// monsterSize and then parks the shrunk monster on it.
					if (!pulledNow) {
						vibrator.vibrate(50);
						pulledNow = true;
						viewAnimator.animateSize(
								deleteButton, monsterSize, 130, new OnFinishListener() {
									@Override
									public void onFinished() {
										// This offset centers the smaller monster on the grown
										// target: (160 - 133.3) / 2 is about 13 pixels.
										monsterLayout
												.setX(deleteButton.getX()
												      + ((monsterSize - monsterSize / 1.2f) / 2));
										monsterLayout
												.setY(deleteButton.getY()
												      + ((monsterSize - monsterSize / 1.2f) / 2));
										pulled = true;
									}
								});
					}
				}
				else {
					//follow
					monsterLayout.setX(upX - (monsterSize / 2));
					monsterLayout.setY(upY - (monsterSize / 2));
					// The delete target follows the finger at half speed horizontally and a
					// twenty-fifth vertically. With right 1080 and bombSize 91, a finger at x 540
					// gives 224 + 270 = 494, about centered.
					deleteButton.setX(((right / 2) - bombSize) / 2 + (upX / 2));
					deleteButton.setY((bottomY - bombSize * 2) + (upY / 25f));
					// The gradient rises as the finger moves down, and it covers the whole
					// container once the finger passes bottomY.
					gradientView.setY(upY > bottomY ? 0 : bottomY - upY);
					pulledNow = false;
					// Leaving the zone after entering it shrinks the target back once and blocks
					// re-entry until the shrink finishes.
					if (!pendingPull) {
						pendingPull = true;
						touchable = false;
						viewAnimator.animateSize(
								deleteButton, bombSize, 130, new OnFinishListener() {
									@Override
									public void onFinished() {
										touchable = true;
									}
								});
					}
				}
				// Once dragging, every move is consumed so the button's own handling does not see
				// it.
				return true;
			case MotionEvent.ACTION_UP:
				upX = event.getRawX();
				upY = event.getRawY();
				pressDuration = System.currentTimeMillis() - clickInterval;
				// A tap needs no drag, a release inside the monster's bounds, less than 100 pixels
				// of movement on each axis and a press under 1000 ms.
				if (!isDragging && upX >= monsterLayout.getX()
						&& upX <= monsterLayout.getX() + monsterSize
						&& upY >= monsterLayout.getY()
						&& upY <= monsterLayout.getY() + monsterSize
						&& (Math.abs(upX - downX) < 100)
						&& (Math.abs(upY - downY) < 100)
						&& pressDuration < 1000) {
					hideBadge();
					if (refreshListener != null) refreshListener.onRefresh();
				}
				else {
					// animate back to same position and apply changes
					animator.animatePosition(
							deleteButton, deleteButton.getX(), bottomY, 0, 130);
					animator.animatePosition(
							gradientView, 0, bottomY, 0, 130);
					// The target reaches monsterSize only through the delete-zone branch, and
					// leaving the zone shrinks it back. This width therefore means the finger
					// ended there, so the feature is disabled, and the host retries if its context
					// is an OnRetryListener.
					if (deleteButton.getWidth() == monsterSize) {
						AppPreferences.getInstance().setMonsterEnabled(false);
						animator.animatePosition(
								monsterLayout,
								deleteButton.getX(),
								bottomY,
								0,
								130,
								new OnFinishListener() {
									@Override
									public void onFinished() {
										if (container.getContext() instanceof OnRetryListener) {
											((OnRetryListener) container.getContext()).onRetry();
										}
									}
								},
								null);
					}
					else {
						viewAnimator.animateSize(
								badgeView, badgeSize, 0, 100, null);
						viewAnimator.animateSize(
								monsterLayout, monsterSize, 0, 100, new OnFinishListener() {
									@Override
									public void onFinished() {
										//find the closest position, then animate
										float minDistance = bottomY * right;
										float distance;
										float xDistance, yDistance;
										int closestIndex = 0;
										// find minimal distance
										for (int i = 0; i < points.length; i++) {
											// Distances are measured between top-left corners: the
											// layout's x and y against each point.
											xDistance = points[i].x - monsterLayout.getX();
											yDistance = points[i].y - monsterLayout.getY();
											distance = (float) Math.sqrt(
													xDistance * xDistance + yDistance * yDistance);
											if (distance < minDistance) {
												minDistance = distance;
												closestIndex = i;
											}
										}
										//update the position of badge
										if (closestIndex >= points.length / 2) {
											if (badgeView.getX() != 0)
												animator.animatePosition(badgeView,
												                         0,
												                         badgeView.getY(),
												                         0,
												                         300);
										}
										else {
											if (badgeView.getX() == 0)
												animator.animatePosition(badgeView,
												                         monsterSize - badgeSize,
												                         badgeView.getY(),
												                         0,
												                         300);
										}
										// The new index is saved before the snap animation, so a
										// later attach or showMonster uses it.
										position = closestIndex;
										AppPreferences.getInstance().setMonsterPosition(position);
										animator.animatePosition(
												monsterLayout,
												points[closestIndex].x,
												points[closestIndex].y,
												0,
												300,
												null,
												interpolator);
										isDragging = false;
									}
								});
					}
				}
				// Both timing fields are cleared whichever branch ran.
				clickInterval = 0;
				pressDuration = 0;
				break;
		}
		// Returning false on ACTION_DOWN lets the clickable button consume it itself, so the rest
		// of the gesture still reaches this listener.
		return false;
	}

	/**
	 * Moves the monster to any point at newSize and sets isBusy, so touches are ignored until
	 * returnToPosition or a new attach clears it.
	 */
	public void moveToPoint(final float newSize, final PointF point) {
		if (point == null) return;
		isBusy = true;
		animator.animatePosition(
				deleteButton, deleteButton.getX(), bottomY, 0, 100);
		animator.animatePosition(
				gradientView, 0, bottomY, 0, 100);
		viewAnimator.animateSize(
				monsterLayout, newSize, 0, 100, new OnFinishListener() {
					@Override
					public void onFinished() {
						animator.animatePosition(
								monsterLayout,
								point.x,
								point.y,
								0,
								300,
								null,
								interpolator);
					}
				});
	}
}
