/*
 * Builds a fast-scroll section index for an ArrayAdapter: reInitIndex maps the upper-cased first
 * letter of each item's string to the first position where it occurs, files anything outside A to
 * Z under '@', and keeps the sorted letters as the sections. getPositionForSection and
 * getSectionForPosition translate between those sections and list positions for the ListView's
 * fast scroller. reInitIndex has to run again after the items change, since nothing else rebuilds
 * the index.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class AlphaBetaArrayAdapter <T> extends ArrayAdapter<T> implements SectionIndexer
{
    //Section Indexer
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Sorted keys of alphaIndexer; '@' sorts before 'A', so it is the first section whenever
     * present.
     */
    private String[] sections;
    public AlphaBetaArrayAdapter(Context context, int textViewResourceId, List<T> objects)
    {
        super (context, textViewResourceId, objects);
        // Runs before any subclass constructor body, so getStringFromObject must not rely on
        // subclass fields at this point.
        reInitIndex();
    }

    public abstract String getStringFromObject (T object);

    public void disableFastScroll(ListView list)
    {
        list.setFastScrollEnabled(false);
    }

    public void enableFastScroll(ListView list)
    {
        list.setFastScrollEnabled(true);
    }

    @Override
    public int getPositionForSection(int section)
    {
        char firstChar = ' ';

        // A section past the end falls back to the last section's letter; with no sections
        // firstChar stays a space and the empty-index check below returns -1.
        if(section >= sections.length && sections.length > 0) //sanity check
        {
            firstChar = sections[sections.length-1].charAt(0);
        }
        else if(section < sections.length && sections[section].length() > 0)
        {
            firstChar = sections[section].charAt(0);
        }

        if(alphaIndexer.isEmpty())
        {
            return -1;
        }

        if (!alphaIndexer.containsKey(Character.toString(firstChar)))
        {
            int extendedChar = section;
            int invertExtendedChar = section;

            // The two counters start at the section index and move apart by one each pass; once
            // one is above 'Z' and the other below '@' the method returns 0.
            while(true)
            {
                if (extendedChar > 'Z' && invertExtendedChar < '@')
                {
                    return 0;
                }
                if (alphaIndexer.containsKey((char)extendedChar))
                {
                    firstChar = (char)extendedChar;
                    break;
                }
                else if (alphaIndexer.containsKey((char)invertExtendedChar))
                {
                    firstChar = (char)invertExtendedChar;
                    break;
                }
                extendedChar++;
                invertExtendedChar--;
            }
            return alphaIndexer.get(Character.toString(firstChar));
        }
        else
        {
            return alphaIndexer.get(Character.toString(firstChar));
        }
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Scans sections in order and returns the last one whose start is not beyond position;
        // with sections A, B, C starting at 0, 1, 2, position 1 gives 1 and position 3 gives 2.
        int last = 0;
        int current = 0;

        //we might optimize to search only half the array
        for (int i = 0; i < sections.length; i++)
        {
            // Returns the previous section once a section's start lies beyond the position.
            current = getPositionForSection(i);
            if(current > position)
                return last;
            last = i;
        }
        return last;
    }

    @Override
    public String[] getSections()
    {
        return sections;
    }

    public void reInilizeFastScroll(ListView list)
    {
        list.setFastScrollEnabled(false);
        list.setFastScrollEnabled(true);
        rePositionAdapter (list);
    }

    public void reInitIndex()
    {
        char firstChar;
        String tempString;

        alphaIndexer = new HashMap<>();

        int size = getCount ();
        for (int i = 0; i < size; i++)
        {
            T data = getItem (i);
            String str = getStringFromObject (data);
            // getStringFromObject must not return null here; upper-casing puts lower-case initials
            // under the same letter, so bob, alice, Ann and 9x give B at 0, A at 1, @ at 3, and
            // sections @, A, B.
            tempString = (new String (str)).toUpperCase();

            if(tempString.length() > 0)
            {
                firstChar = tempString.charAt(0);
                if (!(firstChar >= 'A' && firstChar <= 'Z'))
                {
                    firstChar = '@';
                }
            }
            else
            {
                firstChar = '@';
            }
            // Only the first position per letter is kept, so on an alphabetically sorted list each
            // value is where its section begins.
            if(!alphaIndexer.containsKey(Character.toString(firstChar)))
            {
                alphaIndexer.put(Character.toString(firstChar), i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    /**
     * Static, so the direction of the nudge alternates across all adapters rather than per list.
     */
    private static boolean flagThumbPlus = false;

    public synchronized void rePositionAdapter(ListView list)
    {
        // Width is 0 before the list has been laid out, and nothing is changed then.
        if(list.getWidth() <= 0)
        {
            return;
        }

        int size;

        // Alternating -1 and +1 returns the list to its width: after layout, 300 becomes 299 and
        // the next call makes it 300 again.
        if(flagThumbPlus)
        {
            size=list.getWidth() + 1;
        }
        else
        {
            size=list.getWidth() - 1;
        }
       ViewGroup.LayoutParams params = list.getLayoutParams();
       params.width = size;
       list.setLayoutParams(params);
       flagThumbPlus = !flagThumbPlus;
       list.invalidate();
    }
}
