/*
 * Holds the position, text and translation TextViews of one list row.
 */
package info.meltanix.ayahfilter;

import android.widget.TextView;

public class ViewHolder
{
	TextView position;
	TextView text;
	TextView translation;
}
