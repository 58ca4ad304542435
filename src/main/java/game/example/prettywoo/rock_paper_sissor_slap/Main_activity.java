/*
 * Runs the rounds of a rock-paper-sissor game. Each choice button calls who_wins and passes the
 * result code to both Wanglang and Zhuge, and each of them decrements its own energy on its losing
 * code. One background thread, started in onCreate, does everything else. It pauses after each
 * played round, restores the choice buttons, posts the next btn_computer frame, requests new
 * portrait frames, and checks both energies. The click handlers and that thread share
 * stop_main_loop and everything_sleep_now. mTerminateThread stops the thread once a result screen
 * starts or the screen is destroyed.
 */
package game.example.prettywoo.rock_paper_sissor_slap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Game screen. The player side (Zhuge, 5 energy) plays against a random pick shown on btn_computer
 * (Wanglang, 10 energy). A background thread animates the screen and opens Lose or Win when either
 * energy reaches 0.
 */
public class Main_activity extends AppCompatActivity {

    private Zhuge zhuge;
    private Wanglang wanglang;
    private Button btn_computer;
    private Button btn_paper;
    private Button btn_rock;
    private Button btn_sissor;

    /**
     * Wanglang reacts only to code 1 and Zhuge only to code 0, so a draw (2) changes neither
     * energy.
     */
    private int result_for_this_round;

    /**
     * True while the background thread is inside its one-second post-round pause; every click
     * handler refuses input while it is set.
     */
    private volatile boolean everything_sleep_now = false;

    /**
     * Next frame of the btn_computer cycle, read and advanced only by change_button_background on
     * the main thread.
     */
    private int button_index = 0;

    /**
     * Set by the click that plays a round and cleared after its pause, so no second round plays
     * before the pause begins.
     */
    private volatile boolean stop_main_loop = false;
    /**
     * Written on every click, even when the round is refused, and read only inside the same
     * handler.
     */
    private int user_input = 0;

    /**
     * Each instance has its own, so a recreated screen does not restart the old screen's thread.
     */
    private volatile boolean mTerminateThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Final so the background thread's Runnable can capture both intents.
        final Intent goto_lose = new Intent(this, Lose.class);
        final Intent goto_win = new Intent(this, Win.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);


        btn_computer = getWindow().findViewById(R.id.zhuge_button);
        btn_paper = getWindow().findViewById(R.id.paper);
        btn_rock = getWindow().findViewById(R.id.rock);
        btn_sissor = getWindow().findViewById(R.id.sissor);

        wanglang = new Wanglang();
        zhuge = new Zhuge();


        // initialize zhuge and wanglang
        zhuge.set_energy_views(findViewById(R.id.zhuge_energy), findViewById(R.id.zhuge_energy_index));
        wanglang.set_energy_views(findViewById(R.id.wanglang_energy), findViewById(R.id.wanglang_energy_index));

        btn_paper.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Paper is OnClick!");
                user_input = 2;

                // Resolves at most one round per pause. The computer's pick set by who_wins stays
                // on btn_computer because no cycling is posted while the thread sleeps.
                if(everything_sleep_now == false && stop_main_loop == false) {
                    stop_main_loop = true;
                    result_for_this_round = who_wins(user_input);
                    System.out.println(result_for_this_round);
                    wanglang.update_wanglang(result_for_this_round);
                    zhuge.update_zhuge(result_for_this_round);
                    // Marks the pressed choice; set_background_color_to_non restores its image
                    // after the pause.
                    btn_paper.setBackgroundColor(Color.RED);
                }
            }
        }));

        btn_rock.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Rock is OnClick!");
                user_input = 1;
                // Same gate and steps as the paper handler, with rock's code 1.
                if(everything_sleep_now == false && stop_main_loop == false) {
                    stop_main_loop = true;
                    result_for_this_round = who_wins(user_input);
                    System.out.println(result_for_this_round);
                    wanglang.update_wanglang(result_for_this_round);
                    zhuge.update_zhuge(result_for_this_round);
                    btn_rock.setBackgroundColor(Color.RED);
                }
            }
        }));


        btn_sissor.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Sissor is OnClick!");
                user_input = 3;
                // Same gate and steps, with sissor's code 3.
                if(everything_sleep_now == false && stop_main_loop == false) {
                    stop_main_loop = true;
                    result_for_this_round = who_wins(user_input);
                    System.out.println(result_for_this_round);
                    wanglang.update_wanglang(result_for_this_round);
                    zhuge.update_zhuge(result_for_this_round);
                    btn_sissor.setBackgroundColor(Color.RED);
                }
            }
        }));

        // Cleared before the thread starts so this instance's loop runs.
        mTerminateThread = false;
        Runnable runnableRunInAnotherThread = new Runnable() {
            @Override
            public void run() {
                while(mTerminateThread == false) {
                    // A round was played since the last pass, so both picks stay on screen for one
                    // second before input reopens.
                    if(stop_main_loop == true) {
                        everything_sleep_now = true;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            System.out.println("got interrupted!");
                        }
                        // Cleared before stop_main_loop, so a click landing between the two writes
                        // still sees stop_main_loop true and is refused.
                        everything_sleep_now = false;
                        stop_main_loop = false;
                        // Called from this worker thread, which is why that method hands its work
                        // to the UI thread.
                        set_background_color_to_non();
                    }



                    // Posted once per pass; with the 200 ms sleep below, the shown pick changes
                    // about five times a second while no round is pending.
                    Runnable runnableRunInMainThread = new Runnable() {
                        @Override
                        public void run() {
                            change_button_background();
                        }
                    };
                    try {
                        // The worker thread has no looper of its own, so the view change is posted
                        // to the main looper.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(runnableRunInMainThread, 5);
                    }
                    catch(Exception e) {

                    }
                    try {
                        // Sets the pace of a normal pass, and with it the cycling speed and the
                        // portrait animation rate.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        System.out.println("got interrupted!");
                    }

                    // Each of these toggles its side's current_pic after drawing, so each portrait
                    // alternates between two frames from pass to pass.
                    update_wanglang_img();
                    update_zhuge_img();

                    // Energy drops by one per round and only one side per round, so only one check
                    // can fire per pass. A round played before this check sees 0 may take it
                    // below 0. Setting mTerminateThread ends this loop after the result screen
                    // starts.
                    if(zhuge.get_energy() <= 0) {
                        mTerminateThread = true;
                        startActivity(goto_lose);

                    }
                    if(wanglang.get_energy() <= 0) {
                        mTerminateThread = true;
                        startActivity(goto_win);
                    }
                }
            }
        };
        new Thread(runnableRunInAnotherThread).start();
    }

    @Override
    public void onDestroy() {
        // The loop sees this only at its next check, so one more pass, up to about 1.2 s of
        // sleeps, may still post UI updates.
        mTerminateThread = true;
        super.onDestroy();
    }

    /**
     * Cycles btn_computer through paper, rock, sissor. button_index wraps from 3 back to 0.
     */
    private void change_button_background() {
        if(button_index == 0) {
            btn_computer.setBackgroundResource(R.drawable.paper);
        }
        else if(button_index == 1) {
            btn_computer.setBackgroundResource(R.drawable.rock);
        }
        else {
            btn_computer.setBackgroundResource(R.drawable.sissor);
        }

        button_index++;
        if(button_index == 3) {
            button_index = 0;
        }
    }

    /**
     * Plays one round against a random pick and shows that pick on btn_computer. Codes are 1 rock,
     * 2 paper, 3 sissor. Returns 1 if the user wins, 0 if the computer wins, 2 on a draw.
     */
    private int who_wins(int user) {
        // Code 2 is returned on a draw.
        int draw_result = 2;

        // 0 is user_input's starting value; this only logs, and the round still plays.
        if(user == 0) {
            System.out.println("who_wins function get input of 0");
        }


        // random_round is in 0..10000, so modulo 3 plus 1 is always 1..3. For example, 4711 % 3 =
        // 1 gives computer 2 (paper).
        long random_round = Math.round(Math.random() * 10000);
        int computer = (int) ((random_round % 3) + 1);

        // The pick is drawn before the outcome is computed; click handlers call this on the UI
        // thread.
        if(computer == 1) {
            btn_computer.setBackgroundResource(R.drawable.rock);
        }
        else if(computer == 2) {
            btn_computer.setBackgroundResource(R.drawable.paper);
        }
        else if(computer == 3) {
            btn_computer.setBackgroundResource(R.drawable.sissor);
        }

        System.out.println("Computer's choice is " + computer);
        System.out.println("User's choice is " + user);
        if(user != computer) {
            // When the user's code is one higher, the user wins (paper 2 over rock 1, sissor 3
            // over paper 2). A gap of two is sissor 3 against rock 1, which returns 0.
            if(user > computer) {
                if(user - computer == 1) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
            else {
                // The only user win with a lower code is rock 1 against sissor 3. For example,
                // user 1 against computer 2 returns 0.
                if(user == 1 && computer == 3) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        }
        else {
            return draw_result;
        }
    }

    /**
     * Runs on the UI thread because the background thread calls it after each pause.
     */
    private void set_background_color_to_non() {
        try {
            Main_activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_paper.setBackgroundResource(R.drawable.paper);
                    btn_rock.setBackgroundResource(R.drawable.rock);
                    btn_sissor.setBackgroundResource(R.drawable.sissor);
                }
            });
        }
        catch(Exception e) {
        }
    }

    private void update_wanglang_img() {
        try {
            Main_activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView img = findViewById(R.id.wanglang_img);
                    // Stage 1 shows frame _02 when current_pic is 1 and _01 otherwise; the stage 2
                    // block below works the same way.
                    if (wanglang.get_stage() == 1 && wanglang.get_current_pic() == 1) {
                        img.setImageResource(R.drawable.wanglang_stage_1_02);
                    }
                    else if(wanglang.get_stage() == 1) {
                        img.setImageResource(R.drawable.wanglang_stage_1_01);
                    }

                    if (wanglang.get_stage() == 2 && wanglang.get_current_pic() == 1) {
                        img.setImageResource(R.drawable.wanglang_stage_2_02);
                    }
                    else if(wanglang.get_stage() == 2){
                        img.setImageResource(R.drawable.wanglang_stage_2_01);
                    }
                    // Toggled after drawing, so the next call shows the other frame.
                    wanglang.change_current_pic();
                }
            });
        }
        catch(Exception e) {
        }
    }
    private void update_zhuge_img() {
        try {
            Main_activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView img = findViewById(R.id.zhuge_img);
                    if (zhuge.get_stage() == 1 && zhuge.get_current_pic() == 1) {
                        img.setImageResource(R.drawable.zhugeliang_stage_1_02);
                    }
                    else if(zhuge.get_stage() == 1) {
                        img.setImageResource(R.drawable.zhugeliang_stage_1_01);
                    }

                    if (zhuge.get_stage() == 2 && zhuge.get_current_pic() == 1) {
                        img.setImageResource(R.drawable.zhugeliang_stage_2_02);
                    }
                    else if (zhuge.get_stage() == 2){
                        img.setImageResource(R.drawable.zhugeliang_stage_2_01);
                    }
                    // Toggled after drawing, starting from frame _02 because current_pic starts at
                    // 1.
                    zhuge.change_current_pic();
                }
            });
        }
        catch(Exception e) {
        }
    }
}
