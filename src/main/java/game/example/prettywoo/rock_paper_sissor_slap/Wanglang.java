/*
 * Holds the opponent's energy, portrait stage and animation frame, and writes its energy count
 * into a TextView. The game screen calls set_energy_views, then update_wanglang each round.
 */
package game.example.prettywoo.rock_paper_sissor_slap;

import android.graphics.Color;
import android.widget.TextView;

public class Wanglang extends Main_activity{

    private int energy = 10;

    private TextView wanglang_energy;
    private TextView wanglang_energy_index;

    private int stage = 1;
    private int current_pic = 1;

    /**
     * Must run before update_wanglang, which writes to the index view.
     */
    public void set_energy_views(TextView ene, TextView ind) {
        wanglang_energy = ene;
        wanglang_energy.setTextColor(Color.RED);
        wanglang_energy_index = ind;
        wanglang_energy_index.setTextColor(Color.RED);

    }

    /**
     * Loses energy only on code 1. Stage becomes 2 once energy hits 7 (10→9→8→7), and nothing sets
     * it back.
     */
    public void update_wanglang(int result) {
        if(result == 1) {
            energy--;
            wanglang_energy_index.setText(String.valueOf(energy));
        }
        if(energy == 7) {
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
