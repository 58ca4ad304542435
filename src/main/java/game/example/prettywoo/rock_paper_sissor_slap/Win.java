/*
 * Shows the winning result screen. Its button sets end_loop and starts a new game screen. Until
 * then, a background thread logs a line about once a second.
 */
package game.example.prettywoo.rock_paper_sissor_slap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Win extends AppCompatActivity {

    private boolean end_loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Intent goto_main = new Intent(this, Main_activity.class);

        end_loop = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_layout);

        final Button btn = findViewById(R.id.win_to_main);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Ends the logging loop, though only after its current one-second sleep finishes.
                end_loop = true;
                startActivity(goto_main);
            }
        });

        Runnable runnableRunInAnotherThread = new Runnable() {
            @Override
            public void run() {
                // Checked only between one-second sleeps; the button click is the only thing that
                // stops this thread.
                while(end_loop == false) {

                    System.out.println("Win!");

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        System.out.println("got interrupted!");
                    }
                }
            }
        };
        new Thread(runnableRunInAnotherThread).start();
    }
}
