/*
 * Runs a guided tour that draws a Spotlight circle, with a title and a description, over one point
 * of a tutorial screenshot at a time. onCreate sets up the views and, after a 1000 ms delay, calls
 * stepOne. Each step's end callback swaps the screenshot in iv_tut_screen and calls nextTutDelay
 * with the next number. That method waits another 1000 ms and dispatches to the matching step, so
 * the steps run strictly one after another until step18 shows a completion dialog. The skip
 * button, the toolbar's up arrow and the dialog's DONE button all finish the activity. Every
 * delayed runnable checks isFinishing, so no new spotlight starts once that has happened.
 */
package kva.co.za.mobile_BMS.onboarding;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.takusemba.spotlight.CustomTarget;
import com.takusemba.spotlight.OnSpotlightEndedListener;
import com.takusemba.spotlight.OnSpotlightStartedListener;
import com.takusemba.spotlight.SimpleTarget;
import com.takusemba.spotlight.Spotlight;

import kva.co.za.mobile_BMS.R;

/**
 * Every id looked up in this class must exist in the activity_boarding layout, because each
 * findViewById result is used without a null check and a missing view would throw as soon as a
 * step touches it.
 */
public class BoardingActivity extends AppCompatActivity {
    /**
     * Holds the tutorial screenshot behind the spotlights. The picture for step n is normally set
     * in step n-1's end callback, 1000 ms before step n's spotlight appears. step13 and step16
     * instead set their picture at their own start.
     */
    ImageView iv_tut_screen;

    Button btn_skip_tut, btn_next_tut;
    /**
     * Starts in whatever state the layout gives it; in this class only showNextOn changes its
     * visibility, and only to VISIBLE.
     */
    LinearLayout layout_next_skip;

    /**
     * Starts at 0 and is changed only by showNextOn. The step chain keeps its position in the
     * argument it passes to nextTutDelay rather than in this field.
     */
    int current_step_number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_boarding);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        // Enabling home-as-up makes a tap on the toolbar arrow arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        iv_tut_screen = (ImageView) findViewById(R.id.imageViewTutorial);

        layout_next_skip = (LinearLayout) findViewById(R.id.llnext_controllers);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // A tap only offers the skip through a long Snackbar, so an accidental tap leaves the tour
        // running. Only pressing YES finishes the activity, after which any pending step runnable
        // sees isFinishing and stops.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                Snackbar.make(view, "SKIP TUTORIAL", Snackbar.LENGTH_LONG).setAction("YES", new View.OnClickListener() {

                    @Override

                    public void onClick(View view) {

                        finish();

                    }

                }).show();

            }

        });

        // Outside the step chain, this button launches its own two-target spotlight over views one
        // and two, built each time it is tapped.
        final View simpleTargetButton = findViewById(R.id.simple_target);

        simpleTargetButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // create simple target firstly

                final View firstTarget = findViewById(R.id.one);



                // getLocationInWindow writes the view's top-left corner into this array, with x at
                // index 0 and y at index 1, in window coordinates. It is read at click time, so it
                // reflects the current layout.
                final int[] firstLocation = new int[2];

                firstTarget.getLocationInWindow(firstLocation);



                // Centre of the view: for a view at (40, 300) that is 120 wide and 60 tall, this
                // gives x = 40 + 60 = 100 and y = 300 + 30 = 330. Dividing by 2f keeps the half
                // pixel of odd sizes, so a width of 121 gives an offset of 60.5.
                final float firstCenterX =firstLocation[0] +firstTarget.getWidth() / 2f;

                final float firstCenterY =firstLocation[1] +firstTarget.getHeight() / 2f;



                // The first circle gets radius 100 and the second 80, so the two highlights differ
                // in size.
                final SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)

                        .setPoint(firstCenterX, firstCenterY)

                        .setRadius(100f)

                        .setTitle("first title")

                        .setDescription("first description")

                        .build();



                // create another simple target secondly

                final View secondTarget = findViewById(R.id.two);



                final int[] secondLocation = new int[2];

                secondTarget.getLocationInWindow(secondLocation);



                // The same centre arithmetic as above, but packed into a PointF, which the builder
                // also accepts in place of two floats.
                final PointF secondPoint = new PointF(

                        secondLocation[0] +secondTarget.getWidth() / 2f,

                        secondLocation[1] +secondTarget.getHeight() / 2f

                );



                final SimpleTarget secondSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)

                        .setPoint(secondPoint)

                        .setRadius(80f)

                        .setTitle("second title")

                        .setDescription("second description")

                        .build();



                // need simple target array for spotlight

                final SimpleTarget[] simpleTargets = new SimpleTarget[] {firstSimpleTarget, secondSimpleTarget};



                // The library shows the targets in array order. Both listeners here are empty, so
                // this run neither swaps the screenshot nor schedules a step, unlike the chained
                // steps below.
                Spotlight.with(BoardingActivity.this)

                        .setDuration(1000L)

                        .setAnimation(new DecelerateInterpolator(2f))

                        .setTargets(simpleTargets)

                        .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {

                            // No work is needed when the overlay appears; the library requires a
                            // listener object, so an empty one is passed.
                            @Override public void onStarted() {

                            }

                        })

                        .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {

                            @Override public void onEnded() {

                            }

                        })

                        .start();

            }

        });

        // This second standalone button highlights view three with a custom overlay layout instead
        // of a title and a description.
        final View customTargetButton = findViewById(R.id.custom_target);

        // The view itself is handed to setPoint rather than coordinates computed here. The
        // layout_target layout supplies the overlay content, and radius 200 makes this the larger
        // circle of the two standalone buttons.
        customTargetButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // create customized target

                final CustomTarget customTarget = new CustomTarget.Builder(BoardingActivity.this)

                        .setPoint(findViewById(R.id.three))

                        .setRadius(200f)

                        .setView(R.layout.layout_target)

                        .build();



                // must be array

                final CustomTarget[] customTargets = new CustomTarget[] {customTarget};



                // Same timing as the other spotlights: the circle animates over 1000 ms, easing
                // out. Both listeners are empty, so the tour chain is not touched.
                Spotlight.with(BoardingActivity.this)

                        .setDuration(1000L)

                        .setAnimation(new DecelerateInterpolator(2f))

                        .setTargets(customTargets)

                        .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {

                            @Override public void onStarted() {

                            }

                        })

                        .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {

                            @Override public void onEnded() {

                            }

                        })

                        .start();

            }

        });

        // The Handler is created on the main thread inside onCreate, so the runnable runs there
        // too. Waiting 1000 ms lets the first layout pass finish, because a view reports width and
        // height 0 until it has been laid out, which would put stepOne's circle at the wrong
        // point.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the user skipped or left within that first second, the tour never starts.
                if (isFinishing()) return;
                stepOne();
                Log.i("tag", "A Kiss after 5 seconds");
            }
        }, 1000);
    }

    /**
     * First step of the chain, run from onCreate's delayed runnable over the layout's initial
     * screenshot. It highlights view stepone with radius 100. When the user dismisses it, the end
     * callback swaps to the second screenshot and schedules step 2.
     */
    public void stepOne() {
        View firstTarget = findViewById(R.id.stepone);

        // The position is read again every time the step runs rather than cached, so the circle
        // follows any layout change between steps.
        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(100f)
                .setTitle("First screen")
                .setDescription("Select the Menu icon for more options.")
                .build();

        // create another simple target secondly
        View secondTarget = findViewById(R.id.two);

        int[] secondLocation = new int[2];
        secondTarget.getLocationInWindow(secondLocation);

        PointF secondPoint = new PointF(
                secondLocation[0] + secondTarget.getWidth() / 2f,
                secondLocation[1] + secondTarget.getHeight() / 2f
        );

        SimpleTarget secondSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(secondPoint)
                .setRadius(80f)
                .setTitle("second title")
                .setDescription("second description")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        // The Spotlight builder runs the overlay animation for 1000 ms. A DecelerateInterpolator
        // with factor 2 starts fast and slows more sharply than the default factor of 1.
        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // The picture for stepTwo is set here, so it is already on screen during
                        // the 1000 ms wait before that step's circle appears.
                        iv_tut_screen.setImageResource(R.drawable.tut_second_screen);
                        // Passing this step's number plus one is what advances the tour;
                        // nextTutDelay maps 2 to stepTwo.
                        nextTutDelay(2);
                    }
                }).start();
    }

    /**
     * Reuses view stepone from stepOne, now over tut_second_screen, so the same screen position
     * marks a different control on each picture. It ends by putting tut_firstscreen back for step
     * 3.
     */
    public void stepTwo(){

        View firstTarget = findViewById(R.id.stepone);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(100f)
                .setTitle("More options")
                .setDescription("Press the Back icon to return to the previous screen\n")
                .build();

        // create another simple target secondly
        View secondTarget = findViewById(R.id.two);

        int[] secondLocation = new int[2];
        secondTarget.getLocationInWindow(secondLocation);

        PointF secondPoint = new PointF(
                secondLocation[0] + secondTarget.getWidth() / 2f,
                secondLocation[1] + secondTarget.getHeight() / 2f
        );

        SimpleTarget secondSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(secondPoint)
                .setRadius(80f)
                .setTitle("second title")
                .setDescription("second description")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to the tut_firstscreen drawable for stepThree before the delay
                        // starts.
                        iv_tut_screen.setImageResource(R.drawable.tut_firstscreen);
                        nextTutDelay(3);
                    }
                }).start();
    }

    /**
     * Highlights view steptwo with radius 300, a wider circle than the first two steps, over
     * tut_firstscreen.
     */
    public void stepThree() {

        View firstTarget = findViewById(R.id.steptwo);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget t = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(300f)
                .setTitle("First Screen")
                .setDescription("Select the site by pressing on its position on the map.")
                .build();

        // The single target is passed straight to setTargets, which accepts it as well as the
        // one-element arrays used by the other steps.
        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(t)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // From here on, tut_third_screen serves as the base picture that steps 4,
                        // 6 and 8 are shown over.
                        iv_tut_screen.setImageResource(R.drawable.tut_third_screen);
                        nextTutDelay(4);
                    }
                }).start();
    }

    /**
     * Back on view stepone, now over tut_third_screen, with the same radius of 100 as steps 1 and
     * 2.
     */
    public void stepFour(){
        View firstTarget = findViewById(R.id.stepone);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(100f)
                .setTitle("Second screen")
                .setDescription("Press on the down icon to view all alarms for the site.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Shows tut_fourth_screen for stepFive.
                        iv_tut_screen.setImageResource(R.drawable.tut_fourth_screen);
                        nextTutDelay(5);
                    }
                }).start();
    }

    /**
     * Highlights view stepone over tut_fourth_screen. Its end callback returns to
     * tut_third_screen, so steps 4 to 6 alternate between two pictures.
     */
    public void stepFive() {
        View firstTarget = findViewById(R.id.stepone);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(100f)
                .setTitle("All site alarms")
                .setDescription("Press on the up icon to hide the alarms again.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Restores tut_third_screen for stepSix and schedules step 6.
                        iv_tut_screen.setImageResource(R.drawable.tut_third_screen);
                        nextTutDelay(6);
                    }
                }).start();
    }

    /**
     * Moves the highlight to view one, over tut_third_screen, with radius 200.
     */
    public void stepSix(){
        View firstTarget = findViewById(R.id.one);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(200f)
                .setTitle("All Device alarms")
                .setDescription("Press on the left of an icon to view relevant alarms.\n")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to the tut_fith_screen drawable for stepSeven.
                        iv_tut_screen.setImageResource(R.drawable.tut_fith_screen);
                        nextTutDelay(7);
                    }
                }).start();
    }

    /**
     * Highlights the same view one as stepSix, but with radius 150, over tut_fith_screen. It ends
     * by returning to tut_third_screen again.
     */
    public void stepSeven() {
        View firstTarget = findViewById(R.id.one);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(150f)
                .setTitle("All Device alarms")
                .setDescription("Press on the left of an icon to hide relevant alarms.\n")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Restores tut_third_screen, which stepEight's wide circle is drawn over.
                        iv_tut_screen.setImageResource(R.drawable.tut_third_screen);
                        nextTutDelay(8);
                    }
                }).start();
    }

    /**
     * Highlights view three with radius 550, one of the two widest circles in the tour along with
     * step17, covering a large area of tut_third_screen.
     */
    public void stepEight() {
        View firstTarget = findViewById(R.id.three);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(550f)
                .setTitle("View Device")
                .setDescription("Press on the right of an icon to view detailed information about that device")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to tut_seventh_screen, which step13 also uses.
                        iv_tut_screen.setImageResource(R.drawable.tut_seventh_screen);
                        nextTutDelay(9);
                    }
                }).start();
    }

    /**
     * Highlights view two with radius 250 over tut_seventh_screen.
     */
    public void stepNine() {
        View firstTarget = findViewById(R.id.two);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(250f)
                .setTitle("Device Realtime")
                .setDescription("A tab in red indicates a device with a critical alarm. Press here to view the issue")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to the tut_eigth_screen drawable for stepTen.
                        iv_tut_screen.setImageResource(R.drawable.tut_eigth_screen);
                        nextTutDelay(10);
                    }
                }).start();
    }

    /**
     * Highlights view one3 with radius 350 over tut_eigth_screen. From this step through step17
     * every radius is 350 or more.
     */
    public void stepTen() {
        View firstTarget = findViewById(R.id.one3);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Device Realtime")
                .setDescription("Press here to view device historical values.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to tut_ninth_screen, which both step11 and step12 use.
                        iv_tut_screen.setImageResource(R.drawable.tut_ninth_screen);
                        nextTutDelay(11);
                    }
                }).start();
    }

    /**
     * Highlights view one9 over tut_ninth_screen. Views one9 and one10 are reused by steps 14 and
     * 15 over different pictures.
     */
    public void step11() {
        View firstTarget = findViewById(R.id.one9);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Analog history")
                .setDescription("Check a box to view that variable.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Sets the same drawable already on screen, so step12 keeps
                        // tut_ninth_screen; only the step number moves on.
                        iv_tut_screen.setImageResource(R.drawable.tut_ninth_screen);
                        nextTutDelay(12);
                    }
                }).start();
    }

    /**
     * Highlights view one10 over tut_ninth_screen.
     */
    public void step12() {
        View firstTarget = findViewById(R.id.one10);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Analog history")
                .setDescription("Limit the number of points here if required.\n Click Fetch And Draw to update the graph.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // This picture stays only during the 1000 ms gap, because step13 replaces
                        // it as soon as it starts.
                        iv_tut_screen.setImageResource(R.drawable.tut_ten_screen);
                        nextTutDelay(13);
                    }
                }).start();
    }

    public void step13() {
        // Replaces the tut_ten_screen set by step12's end callback with tut_seventh_screen, so
        // this step's circle over one3 is drawn on that picture.
        iv_tut_screen.setImageResource(R.drawable.tut_seventh_screen);

        View firstTarget = findViewById(R.id.one3);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Device Realtime")
                .setDescription("Press here to view alarm history")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to tut_thirteen_screen for step14.
                        iv_tut_screen.setImageResource(R.drawable.tut_thirteen_screen);
                        nextTutDelay(14);
                    }
                }).start();
    }

    /**
     * Highlights view one9 again, now over tut_thirteen_screen, with the same radius 350 as
     * step11.
     */
    public void step14() {
        View firstTarget = findViewById(R.id.one9);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Alarm history")
                .setDescription("Check a box to view that alarm.\n")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to tut_fourteen_screen for step15.
                        iv_tut_screen.setImageResource(R.drawable.tut_fourteen_screen);
                        nextTutDelay(15);
                    }
                }).start();
    }

    /**
     * Highlights view one10 over tut_fourteen_screen, mirroring step12 on a different picture.
     */
    public void step15() {
        View firstTarget = findViewById(R.id.one10);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Alarm history")
                .setDescription("Click Fetch And Draw to update the graph.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // No picture is set here; step16 sets its own picture when it starts, so
                        // tut_fourteen_screen stays up during the delay.
                        nextTutDelay(16);
                    }
                }).start();
    }

    public void step16() {
        // Sets the picture at the start of the step, so its highlight is drawn over
        // tut_eightteen_screen once the 1000 ms gap after step15 has passed.
        iv_tut_screen.setImageResource(R.drawable.tut_eightteen_screen);

        View firstTarget = findViewById(R.id.one16);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(350f)
                .setTitle("Obtaining Real-Time Values")
                .setDescription("Press on a circle for several seconds to reveal the options menu, which includes alarm history, analog history, real-time values and reset map image. \n")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // Switches to tut_seventeen_screen for step17.
                        iv_tut_screen.setImageResource(R.drawable.tut_seventeen_screen);
                        nextTutDelay(17);
                    }
                }).start();
    }

    /**
     * Highlights the same view one16 as step16, but with radius 550, over tut_seventeen_screen.
     */
    public void step17() {
        View firstTarget = findViewById(R.id.one16);

        int[] firstLocation = new int[2];
        firstTarget.getLocationInWindow(firstLocation);

        float firstCenterX = firstLocation[0] + firstTarget.getWidth() / 2f;
        float firstCenterY = firstLocation[1] + firstTarget.getHeight() / 2f;

        SimpleTarget firstSimpleTarget = new SimpleTarget.Builder(BoardingActivity.this)
                .setPoint(firstCenterX, firstCenterY)
                .setRadius(550f)
                .setTitle("Obtaining Real-Time Values")
                .setDescription("Select real-time values for continuously updating values with  timestamps.")
                .build();

        // need simple target array for spotlight
        SimpleTarget[] simpleTargets = new SimpleTarget[]{firstSimpleTarget};

        Spotlight.with(BoardingActivity.this)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(simpleTargets)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {
                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {
                        // tut_sixteen_screen becomes the last picture and stays behind the
                        // completion dialog.
                        iv_tut_screen.setImageResource(R.drawable.tut_sixteen_screen);
                        nextTutDelay(18);
                    }
                }).start();
    }

    /**
     * Ends the chain: nothing here calls nextTutDelay again. The dialog is cancelable by default,
     * so pressing back closes it without finishing the activity, which leaves the last screenshot
     * showing with no step pending.
     */
    public void step18() {
        new AlertDialog.Builder(BoardingActivity.this)
                .setTitle("Tutorial Complete")
                .setMessage("")
                .setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the tour screen and returns to whatever activity launched it.
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs the step numbered step after 1000 ms, unless the tour has been left by then, on a
     * Handler bound to the calling thread's Looper. Every caller here is an end callback, so that
     * thread is the main thread. Only 2 through 18 do anything. Any other value, including 1,
     * matches no branch, so the chain just stops.
     */
    public void nextTutDelay(final int step) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                // The number each step's end callback passes is its own number plus one, so
                // inserting a step means adding a branch here and updating the previous step's
                // callback. Otherwise the chain stops at the gap.
                if (step == 2) stepTwo();
                else if (step == 3) stepThree();
                else if (step == 4) stepFour();
                else if (step == 5) stepFive();
                else if (step == 6) stepSix();
                else if (step == 7) stepSeven();
                else if (step == 8) stepEight();
                else if (step == 9) stepNine();
                else if (step == 10) stepTen();
                else if (step == 11) step11();
                else if (step == 12) step12();
                else if (step == 13) step13();
                else if (step == 14) step14();
                else if (step == 15) step15();
                else if (step == 16) step16();
                else if (step == 17) step17();
                else if (step == 18) step18();
            }
        }, 1000);
    }

    /**
     * Makes the next and skip controls visible and records p as the current step number. The step
     * chain never calls this.
     */
    public void showNextOn(int p){
        layout_next_skip.setVisibility(View.VISIBLE);
        current_step_number = p;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. Finishing and returning
        // true consumes the event, and any pending step runnable then stops on its isFinishing
        // check.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        // Every other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
