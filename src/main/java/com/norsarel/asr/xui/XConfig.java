/*
 * Static parsers that turn the text attributes of the UI configuration into Swing and AWT values
 * such as colours, sizes, points, fonts, alignments, layouts, borders, layout constraints and list
 * or scroll policies. Simple values are comma separated lists. Layouts, borders and grid bag
 * settings use a Name(params) form, cut out around the first '(' and the final character. Higher
 * level parsers reuse the lower ones: createBorder rebuilds colour triples with
 * createParameterString and hands them to createColor. The only shared state is FONT_SIZE_SCALE,
 * which createFont reads on each call.
 */
package com.norsarel.asr.xui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public final class XConfig
{
    /**
     * Multiplier for every point size parsed by createFont. It is public, mutable and read at each
     * call, so it must be set before fonts are built, and fonts made earlier keep their old size.
     */
    public static double FONT_SIZE_SCALE = 1;

    private XConfig()
    {
    }

    // create a color from a string of the form r,g,b
    public static Color createColor( String color )
    {
        // Each field is trimmed and fields beyond the third are ignored, so "255, 128, 0, 9" gives
        // Color(255,128,0). Null or fewer than three fields give null, a non-numeric field throws
        // NumberFormatException, and values outside 0 to 255 make Color throw
        // IllegalArgumentException.
        if( color != null )
        {
            String[] s = color.split( "\\," );

            if( s.length >= 3 )
            {
                return new Color( Integer.parseInt( s[0].trim() ),
                                  Integer.parseInt( s[1].trim() ),
                                  Integer.parseInt( s[2].trim() ) );
            }
        }

        return null;
    }

    // create a dimension from a string of the form x,y
    public static Dimension createDimension( String size )
    {
        // Same rules as createColor with two fields: "640, 480" gives 640x480, extra fields are
        // ignored, and null or a single field gives null.
        if( size != null )
        {
            String[] s = size.split( "\\," );

            if( s.length >= 2 )
            {
                return new Dimension( Integer.parseInt( s[0].trim() ),
                                      Integer.parseInt( s[1].trim() ) );
            }
        }

        return null;
    }

    // create a point from a string of the form x,y
    public static Point createPoint( String position )
    {
        // Parsed like createDimension, so "10,20" gives Point(10,20); XDoubleButton places its
        // labels through this.
        if( position != null )
        {
            String[] s = position.split( "\\," );

            if( s.length >= 2 )
            {
                return new Point( Integer.parseInt( s[0].trim() ), Integer
                    .parseInt( s[1].trim() ) );
            }
        }

        return null;
    }

    // create align type
	public static int createAlignment(String alignment)
	{
		// The text must not be null, since equalsIgnoreCase is called on it; any word not listed,
		// including an empty one, falls back to CENTER.
		if( alignment.equalsIgnoreCase( "LEADING" ) )
		{
			return SwingConstants.LEADING;
		}
		else if( alignment.equalsIgnoreCase( "CENTER" ) )
		{
			return SwingConstants.CENTER;
		}
		else if( alignment.equalsIgnoreCase( "TRAILING" ) )
		{
			return SwingConstants.TRAILING;
		}
		else if( alignment.equalsIgnoreCase( "LEFT" ) )
		{
			return SwingConstants.LEFT;
		}
		else if( alignment.equalsIgnoreCase( "RIGHT" ) )
		{
			return SwingConstants.RIGHT;
		}
		else
		{
		    return SwingConstants.CENTER;
		}
	}

    // create a style from a string (PLAIN, BOLD, CENTER)
    public static int createStyle( String style )
    {
        // Matching ignores case; null and words other than the two tested yield Font.PLAIN.
        if( style != null )
        {
            if( style.equalsIgnoreCase( "BOLD" ) )
            {
                return Font.BOLD;
            }

            if( style.equalsIgnoreCase( "CENTER" ) )
            {
                return Font.ITALIC;
            }
        }

        return Font.PLAIN;
    }

    // create a font from a string of the form Name,Style,Size
    public static Font createFont( String font )
    {
        // Needs name, style and size; a fourth field, the underline flag read by createUnderline,
        // is ignored here. The size is multiplied by FONT_SIZE_SCALE and truncated toward zero, so
        // "Arial,BOLD,11" with a scale of 1.5 gives 16.5 and thus 16 points.
        if( font != null )
        {
            String[] s = font.split( "\\," );

            if( s.length >= 3 )
            {
                return new Font( s[0].trim(), createStyle( s[1].trim() ),
                                 (int) ( FONT_SIZE_SCALE * Integer.parseInt( s[2].trim() ) ) );
            }
        }

        return null;
    }

    // layout(x,y)
    public static LayoutManager createLayout( String layout )
    {
        if( layout != null )
        {
            // Takes everything after the first '(' and drops the last character, which must be
            // ')'; "GridLayout(2,3)" yields params "2,3" and name "GridLayout". Without a '(' the
            // name cut below has end index -1 and throws.
            String params = layout.substring( layout.indexOf( '(' ) + 1 );
            params = params.substring( 0, params.length() - 1 );
            String layoutName = layout.substring( 0, layout.indexOf( '(' ) );
            String[] s = params.split( "\\," );

            // Only GridLayout reads the parameters, rows first and then columns. A GridLayout with
            // fewer than two values, or an unknown name, falls through to null.
            if( layoutName.equalsIgnoreCase( "GridLayout" ) )
            {
                if( s.length >= 2 )
                {
                    GridLayout l = new GridLayout( Integer.parseInt( s[0].trim() ), Integer
                        .parseInt( s[1].trim() ) );

                    return l;
                }
            }
            else if( layoutName.equalsIgnoreCase( "GridBagLayout" ) )
            {
                GridBagLayout l = new GridBagLayout();

                return l;
            }
            else if( layoutName.equalsIgnoreCase( "CardLayout" ) )
            {
                CardLayout c = new CardLayout();

                return c;
            }
            else if( layoutName.equalsIgnoreCase( "BorderLayout" ) )
            {
                BorderLayout l = new BorderLayout();
                return l;
            }
        }

        return null;
    }

    // layout(x,y)
    public static Dimension createGridBagConstraintColumns( String layout )
    {
        if( layout != null )
        {
            // Cut out like createLayout, but the fields are not trimmed, so "layout(2,3)" gives
            // Dimension(2,3) while "layout(2, 3)" throws NumberFormatException. Null or fewer than
            // two fields give a zero size rather than null.
            String params = layout.substring( layout.indexOf( '(' ) + 1 );
            params = params.substring( 0, params.length() - 1 );
            String[] s = params.split( "\\," );

            if( s.length > 1 )
            {
                return new Dimension( Integer.parseInt( s[0] ), Integer.parseInt( s[1] ) );
            }
        }
        return new Dimension( 0,0 );
    }

    // types:
    // EtchedBorder(type:int[,HightColor,ShadowColor])
    // BevelBorder(type:int[,HightColor,ShadowColor])
    // LineBorder(int,int,int[,int[,bool]])
    // CurvedBorder(int,int,int,int,int)

    public static Border createBorder( String border )
    {
        if( border != null )
        {
            // Uses the same Name(params) cut as createLayout. A null input, unknown name or
            // unsupported parameter count ends in an empty border, never null.
            String params = border.substring( border.indexOf( '(' ) + 1 );
            params = params.substring( 0, params.length() - 1 );
            String layoutName = border.substring( 0, border.indexOf( '(' ) );
            String[] s = params.split( "\\," );

            if( layoutName.equalsIgnoreCase( "LineBorder" ) )
            {
                // Three fields are only the colour, as in "LineBorder(0,0,0)". A fourth is the
                // thickness through createInt, so "LineBorder(0,0,0,0x2)" is a 2 pixel black line.
                // A fifth is the rounded corners flag read by createBoolean.
                if( s.length == 3 )
                {
                    return BorderFactory.createLineBorder( createColor( params ) );
                }
                else if( s.length == 4 )
                {
                    return BorderFactory.createLineBorder( createColor( createParameterString( s, 0, 3 ) ), createInt( s[3] ) );
                }
                else if( s.length == 5 )
                {
                    return new LineBorder( createColor( createParameterString( s, 0, 3 ) ), createInt( s[3] ), createBoolean( s[4] ) );
                }
            }
            else if( layoutName.equalsIgnoreCase( "BevelBorder" ) )
            {
                // One field is only the type, as a word or a number. Seven or more are the type
                // followed by the highlight and shadow colour triples, so
                // "BevelBorder(RAISED,255,255,255,0,0,0)" has a white highlight and a black
                // shadow. Two to six fields give an empty border.
                if( s.length == 1 )
                {
                    return BorderFactory.createBevelBorder( createBevelBorderType( s[0] ) );
                }
                else if( s.length >= 7 )
                {
                    return BorderFactory.createBevelBorder( createBevelBorderType( s[0] ),
                                                            createColor( createParameterString( s, 1, 3 ) ),
                                                            createColor( createParameterString( s, 4, 3 ) ) );
                }
            }
            else if( layoutName.equalsIgnoreCase( "EtchedBorder" ) )
            {
                // Reuses the bevel type parser; BevelBorder and EtchedBorder share the values 0
                // for RAISED and 1 for LOWERED, so the same words work here.
                if( s.length == 1 )
                {
                    return BorderFactory.createEtchedBorder( createBevelBorderType( s[0] ) );
                }
                else if( s.length >= 7 )
                {
                    return BorderFactory.createEtchedBorder( createBevelBorderType( s[0] ),
                                                             createColor( createParameterString( s, 1, 3 ) ),
                                                             createColor( createParameterString( s, 4, 3 ) ) );
                }
            }
            else if( layoutName.equalsIgnoreCase( "CurvedBorder" ) )
            {
                // createColor reads only the first three of the five fields; fields four and five
                // go through createInt to the CurvedBorder constructor.
                if( s.length == 5 )
                {
                    return new CurvedBorder( createColor( params ), createInt( s[3] ), createInt( s[4] ) );
                }
            }
        }

        return BorderFactory.createEmptyBorder();
    }

    /**
     * Accepts LOWERED or RAISED in any case after trimming, and otherwise parses the text as a
     * decimal number, so any other word throws NumberFormatException.
     */
    private static int createBevelBorderType( String type )
    {
        type = type.trim();

        if( type.equalsIgnoreCase( "LOWERED" ) )
        {
            return BevelBorder.LOWERED;
        }

        if( type.equalsIgnoreCase( "RAISED" ) )
        {
            return BevelBorder.RAISED;
        }

        return Integer.parseInt( type );
    }

    /**
     * Joins up to count entries from start, with commas between them and none after the last,
     * stopping early at the array's end. For {"1","2","3","4","5","6","7"} with start 4 and count
     * 3 it returns "5,6,7". Entries keep their spaces, which createColor trims later.
     */
    private static String createParameterString( String[] s, int start, int count )
    {
        String tmp = "";
        String sep = ",";

        for( int j = start; j < s.length && j < count + start; j++ )
        {
            if( j == s.length - 1 || j == count - 1 + start )
            {
                sep = "";
            }

            tmp += s[j] + sep;
        }

        return tmp;
    }

    // create a int (hex or decimal)
    public static int createInt( String number )
    {
        if( number == null )
        {
            return 0;
        }

        number = number.trim();

        // Only a lowercase "0x" prefix selects base 16: "0x1F" and "31" both give 31, and null
        // gives 0 above.
        if( number.indexOf( "0x" ) == 0 )
        {
            return Integer.parseInt( number.substring( 2 ), 16 );
        }
        else
        {
            return Integer.parseInt( number );
        }
    }

    public static boolean createBoolean( String number )
    {
        if( number == null )
        {
            return false;
        }

        number = number.trim();

        // Boolean.valueOf is true only for "true" in any case, so "yes", "1" or an empty string
        // give false.
        return Boolean.valueOf( number ).booleanValue();
    }

    public static Object createConstraints( LayoutManager layout, String contraints, Object defaultConstraints )
    {
        // For BorderLayout the text is a region name matched without regard to case; an unknown
        // name, null text or any other layout type returns defaultConstraints unchanged.
        if( contraints != null && layout instanceof BorderLayout )
        {
            if( contraints.equalsIgnoreCase( "CENTER" ) )
            {
                return BorderLayout.CENTER;
            }
            else if( contraints.equalsIgnoreCase( "SOUTH" ) )
            {
                return BorderLayout.SOUTH;
            }
            else if( contraints.equalsIgnoreCase( "NORTH" ) )
            {
                return BorderLayout.NORTH;
            }
            else if( contraints.equalsIgnoreCase( "WEST" ) )
            {
                return BorderLayout.WEST;
            }
            else if( contraints.equalsIgnoreCase( "EAST" ) )
            {
                return BorderLayout.EAST;
            }
        }
        else if( contraints != null && layout instanceof GridBagLayout )
        {
            // For GridBagLayout the text is a type word, optionally followed by two ipad values or
            // by four inset values, as in "stretch,4,4" or "minimal,2,2,2,2". Other field counts
            // keep the base padding and insets.
            String[] cs = contraints.split( "\\," );
            if( cs.length > 0 )
            {
                String type = cs[0];
                // The empty parameter list splits to one empty field, so the base is cell 0,0 with
                // zero insets and weights and a centred anchor.
                GridBagConstraints gbc = XConfig.createGridBagConstraint( "layout()" );
                if( cs.length == 3 )
                {
                    gbc.ipadx = Integer.parseInt( cs[1].trim() );
                    gbc.ipady = Integer.parseInt( cs[2].trim() );
                }
                if( cs.length == 5 )
                {
                    // Order follows the Insets constructor: top, left, bottom, right.
                    gbc.insets = new Insets( Integer.parseInt( cs[1].trim() ),
                                             Integer.parseInt( cs[2].trim() ),
                                             Integer.parseInt( cs[3].trim() ),
                                             Integer.parseInt( cs[4].trim() ) );
                }                
                // The type is compared untrimmed; a type word not listed below drops the built
                // constraints and returns defaultConstraints.
                if( type.equalsIgnoreCase( "stretch" ) )
                {
                    gbc.weightx = 1.0;
                    gbc.weighty = 1.0;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.anchor = GridBagConstraints.CENTER;
                    return gbc;
                }
                else if( type.equalsIgnoreCase( "equal" ) )
                {
                    gbc.weightx = 0.5;
                    gbc.weighty = 0.5;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.anchor = GridBagConstraints.CENTER;
                    return gbc;
                }
                else if( type.equalsIgnoreCase( "minimal" ) )
                {
                    gbc.weightx = 0.0;
                    gbc.weighty = 0.0;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.anchor = GridBagConstraints.CENTER;
                    return gbc;
                }
                else if( type.equalsIgnoreCase( "minimal-south" ) )
                {
                    gbc.weightx = 0.0;
                    gbc.weighty = 0.0;
                    gbc.fill = GridBagConstraints.BOTH;
                    gbc.anchor = GridBagConstraints.SOUTH;
                    return gbc;
                }
                
            }
        }

        return defaultConstraints;
    }

    public static int createGridBagConstraintIpadx( String layout )
    {
        // Needs at least four fields and returns the third, so "layout(0,CENTER,5,7)" gives 5 here
        // and 7 from createGridBagConstraintIpady. Fields are parsed untrimmed, and fewer than
        // four give 0.
        String params = layout.substring( layout.indexOf( '(' ) + 1 );
        params = params.substring( 0, params.length() - 1 );
        String[] s = params.split( "\\," );

        if( s.length > 3 )
        {
            return Integer.parseInt( s[2] );
        }
        return 0;
    }

    public static int createGridBagConstraintIpady( String layout )
    {
        String params = layout.substring( layout.indexOf( '(' ) + 1 );
        params = params.substring( 0, params.length() - 1 );
        String[] s = params.split( "\\," );

        if( s.length > 3 )
        {
            return Integer.parseInt( s[3] );
        }
        return 0;
    }

    public static int createVScrollbarPolicy( String policy )
    {
        // Matching ignores case; null throws, and an unknown word returns 0 instead of one of the
        // named JScrollPane policies.
        if( policy.equalsIgnoreCase( "ALWAYS" ) )
        {
            return JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
        }
        else if( policy.equalsIgnoreCase( "NEVER" ) )
        {
            return JScrollPane.VERTICAL_SCROLLBAR_NEVER;
        }
        else if( policy.equalsIgnoreCase( "NEEDED" ) )
        {
            return JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        }

        return 0;
    }

    public static boolean createUnderline( String font )
    {
        if( font != null )
        {
            String[] s = font.split( "\\," );

            // Reads the fourth field of the font string used by createFont, so
            // "Arial,PLAIN,12,true" is underlined. The field is not trimmed, so a space after the
            // comma reads as false.
            if( s.length >= 4 )
            {
                return Boolean.valueOf( s[3] ).booleanValue();
            }
        }

        return false;
    }

    public static GridBagConstraints createGridBagConstraint( String layout )
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets( 0, 0, 0, 0 );
        gbc.gridx = 0; //x
        gbc.gridy = 0; //y
        gbc.weightx = 0;
        gbc.weighty = 0;

        String params = layout.substring( layout.indexOf( '(' ) + 1 );
        params = params.substring( 0, params.length() - 1 );
        String[] s = params.split( "\\," );

        gbc.anchor = GridBagConstraints.CENTER;

        // The second parameter picks the anchor and the first is ignored: "layout(0,NORTHWEST)"
        // gives NORTHWEST, while an unknown word or a missing second field keeps CENTER.
        if( s.length > 1 )
        {
            if( s[1].trim().equalsIgnoreCase( "NORTHWEST" ) )
            {
                gbc.anchor = GridBagConstraints.NORTHWEST;
            }
            else if( s[1].trim().equalsIgnoreCase( "NORTHEAST" ) )
            {
                gbc.anchor = GridBagConstraints.NORTHEAST;
            }
            else if( s[1].trim().equalsIgnoreCase( "CENTER" ) )
            {
                gbc.anchor = GridBagConstraints.CENTER;
            }
            else if( s[1].trim().equalsIgnoreCase( "EAST" ) )
            {
                gbc.anchor = GridBagConstraints.EAST;
            }
            else if( s[1].trim().equalsIgnoreCase( "WEST" ) )
            {
                gbc.anchor = GridBagConstraints.WEST;
            }
        }

        return gbc;

    }

    public static int createSelectionMode( String selectionMode )
    {
        // Null throws; unknown words fall back to single selection, the same as "Single".
        if( selectionMode.equalsIgnoreCase( "Single" ) )
        {
            return ListSelectionModel.SINGLE_SELECTION;
        }
        if( selectionMode.equalsIgnoreCase( "MultipleInterval" ) )
        {
            return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        }
        if( selectionMode.equalsIgnoreCase( "SingleInterval" ) )
        {
            return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
        }

        return ListSelectionModel.SINGLE_SELECTION;
    }
}
