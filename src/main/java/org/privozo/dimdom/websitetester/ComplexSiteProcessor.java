/*
 * Fills site data for a form-and-table page entirely in its constructor, attaching DimDom commands
 * to template IDs. Singular elements get one command each, while the ID repeatedTableRow gets
 * eight commands per planet, twenty-four in all, created in the order the repeated rows follow:
 * name, four image slots, subtitle, an empty row and the attribute list.
 */
package org.privozo.dimdom.websitetester;

import org.privozo.dimdom.DimDomException;
import org.privozo.dimdom.DimDomNode;
import org.privozo.dimdom.SimpleSiteData;

/**
 * ComplexSiteProcessor is an example for a complex and interactive
 * use of SiteData.
 */
public class ComplexSiteProcessor
    extends SimpleSiteData
{

    /**
     * PLACES, TIMES and EVENTS feed the select lists; each EVENTS row pairs a number string with a
     * name.
     */
    private final static String[] PLACES = {"New York", "Berlin", "Venezia"};
    private final static String[] TIMES = {"08:00", "12:13", "18.45", "23.59"};
    private final static String[][] EVENTS = {{"1", "City Marathon"}, 
	                           {"2", "Love Parade"}, {"3", "Biennale"}};

    /**
     * NAMES, IMAGES and ATTRIBS are parallel arrays: index i describes the same planet in each.
     */
    private final static String[] NAMES = {"Jupiter", "Io", "Saturn"};
    private final static String[] IMAGES = 
        {"http://www.jpl.nasa.gov/galileo/graphics/jupiterbox.jpg",
         "http://www.jpl.nasa.gov/galileo/graphics/io_pizza.jpg",
         "http://www.jpl.nasa.gov/galileo/graphics/saturn_vger2.gif"};
    private final static String ATTRIBTITLE = "Attributes";
    private final static String[][] ATTRIBS = {
        {"5th planet", "largest", "gas giant"}, 
        {"moon of Jupiter", "life expected"}, 
        {"6th planet", "many rings", "gas giant"}};

    public ComplexSiteProcessor()
        throws DimDomException
    {
        super("");

        // First, fill the singular objects
        createDimDomCommand("siteTitle").addData("ComplexSiteProcessor's dynamic output");
        
	createDimDomCommand("commonFont").setAttribute("face", "Arial, Helvetica", true);

        DimDomNode ddn = createDimDomCommand("selectForm");
        ddn.setAttribute("action", "...");
        ddn.setAttribute("method", "post");
        
	createDimDomCommand("selectPlace").addData(PLACES, "Berlin");
        createDimDomCommand("selectTime").addData(TIMES, 2);
        createDimDomCommand("selectEvent").addData(EVENTS, 1);

        // Second, fill the repeated lines
        for (int i = 0 ; i < 3 ; i++)
        {
	    // First line: name
            createDimDomCommand("repeatedTableRow").addData(NAMES[i]);

	    // Second (repeatable) line: images will vary in count
            // between 1 and 3.
            int iImgCount = (int)(Math.random() * 3) + 1;
            // iImgCount is 1, 2 or 3, but four image commands are always created so the row count
            // stays fixed; with iImgCount 2, slots 0 and 1 get the image and slots 2 and 3 are
            // hidden. Because iImgCount never exceeds 3, the last slot is always hidden.
            for (int j = 0 ; j < 4 ; j++)
            {
                if (j < iImgCount)
                {
                    createDimDomCommand("repeatedTableRow")
	            .setAttribute("src", IMAGES[i]);
                } else
                {
                    createDimDomCommand("repeatedTableRow").setVisible(false);
                }
            }
	    
	    // Third line: subtitle
            createDimDomCommand("repeatedTableRow").addData(ATTRIBTITLE);

	    // Fourth line: no data
            createDimDomCommand("repeatedTableRow");

	    // Fifth (repeatable) line: attribute list
            createDimDomCommand("repeatedTableRow").addData(ATTRIBS[i]);
        }
    }
}
