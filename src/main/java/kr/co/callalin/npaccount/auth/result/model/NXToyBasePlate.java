package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

/**
 * A plate (a menu of buttons the service sets up on its console): its title, its buttons and its group code.
 */
public class NXToyBasePlate extends NXClassInfo {
    public String title;
    public List<NXToyPlateInfo> items;
    public int group;
}
