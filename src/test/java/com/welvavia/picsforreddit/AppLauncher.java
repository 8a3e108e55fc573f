/*
 * Runs as a JUnit test but serves as a launcher. It starts the local ImgurStandIn server through
 * Host.prepare, builds MainActivity, and idles until the grid has laid out rows. It then prints
 * the action bar title, the first drawer group with its items, and the link of every drawn
 * picture. The server is stopped in finally, even when printing throws.
 */
package com.welvavia.picsforreddit;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.SubMenu;

import com.welvavia.picsforreddit.model.GalleryImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainActivity in Robolectric against the Imgur stand-in and prints what the main
 * screen shows. Run by the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.prepare();
        try {
            MainActivity activity = Host.launch(MainActivity.class, null).get();
            final RecyclerView grid = activity.findViewById(R.id.recycler_view);
            // The result is ignored: if no row appears within ten seconds, the run still prints,
            // and the grid section lists no links.
            Host.idleUntil(() -> grid.getChildCount() > 0);

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            NavigationView nav = activity.findViewById(R.id.nav_view);
            // The nav menu's first item holds the saved subreddits as a submenu, and its title
            // serves as the heading.
            SubMenu saved = nav.getMenu().getItem(0).getSubMenu();
            System.out.println("Drawer, " + saved.getItem().getTitle() + ":");
            for (int i = 0; i < saved.size(); i++) {
                System.out.println("  " + saved.getItem(i).getTitle());
            }
            System.out.println("Grid (" + grid.getAdapter().getItemCount() + " pictures):");
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Only rows that RecyclerView has laid out are children, so each child's adapter
                // position indexes GalleryImages. getLink(true) is the link the grid cell shows.
                int position = grid.getChildAdapterPosition(grid.getChildAt(i));
                System.out.println("  " + GalleryImages.getInstance().getImages().get(position).getLink(true));
            }
        } finally {
            Host.stopStandIn();
        }
    }
}
