/*
 * Holds the player side's energy, portrait stage and animation frame, and writes its energy count
 * into a TextView. The game screen sets the views once, then calls update_zhuge each round.
 */
package game.example.prettywoo.rock_paper_sissor_slap;

import android.graphics.Color;
import android.widget.TextView;

public class Zhuge extends Main_activity{
    private int energy = 5;

    private TextView zhuge_energy;
    private TextView zhuge_energy_index;

    private int stage = 1;
    private int current_pic = 1;

    /**
     * Must run before update_zhuge, which writes to the index view.
     */
    public void set_energy_views(TextView ene, TextView ind) {
        zhuge_energy = ene;
        zhuge_energy.setTextColor(Color.RED);
        zhuge_energy_index = ind;
        zhuge_energy_index.setTextColor(Color.RED);


    }

    /**
     * Loses energy only on code 0. Stage becomes 2 at energy 3 (5→4→3) and stays there.
     */
    public void update_zhuge(int result) {
        if(result == 0) {
            energy--;
            zhuge_energy_index.setText(String.valueOf(energy));
        }
        if(energy == 3) {
            stage = 2;
        }
    }

    public int get_stage() { return stage; }
    public int get_current_pic() { return current_pic; }
    public void change_current_pic() {
        if(current_pic == 1) {
            current_pic = 2;
        }
        else {
            current_pic = 1;
        }
    }

    public int get_energy() { return energy; }
}
