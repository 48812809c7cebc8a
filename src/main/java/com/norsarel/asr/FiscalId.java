/*
 * Validates a fiscal identifier against a letter/digit mask with a trailing check character, and
 * runs the dialog that collects one.
 */
package com.norsarel.asr;

abstract class FiscalId extends Basis
{
	static byte[] values = new byte[] { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23 };

	static boolean isValid( String fid )
	{
		int val, ind = 0, cdg = 0;
		char type;
		for(;;)
		{
			// 'A' in the mask allows A to Z (0 to 25), '0' allows 0 to 9; input must be 1 to 16
			// characters.
			type = "AAAAAA00A00A000A".charAt( ind );
			val = fid.charAt( ind++ ) - type;
			if( val < 0 || val > ( type == 'A' ? 25 : 9 )) { return false; }
			if(( ind & 1 ) > 0 ) { val = values[val]; }
			// the last character is the check digit
			if( ind == fid.length() ) { return val == cdg % values.length; }
			cdg += val;
		}
	}

	static ErrorCode accept( int len )
	{
		int sts = 0;

		stsLine.init( Mnemo.getText( 74 ) ).show( IGdPos.DSP_DISPLAY_1 );
		input.setPrompt( "" );
		input.init( 16, len, len, 0 );
		for(;;)
		{
			final Modal dlg = RunTime.get().panel.modalFactory.createGenericModal( "abcdlg", GuiModalId.FISCAL_ID );

			input.reset( input.pb );
			dlg.show( "ABC" );
			sts = 0;
			if(( sts = dlg.code ) < 1 )
			{
				if( input.getKey() == 0 ) { input.setKey( 11 ); }
				if( input.getNum() < 1 || input.getKey() != 13 ) { sts = 5; }
			}
			// Key 11 returns the current sts, including a positive dialog code.
			if( input.getKey() == 11 ) { return ErrorCode.create( sts ); }
			if( input.getNum() < input.getMax() ) { sts = 3; }
			// A full-length entry failing isValid shows info text 9 and the dialog repeats.
			if( sts <= 0 ) { if( isValid( input.pb )) { return ErrorCode.ok(); } sts = 9; }
			RunTime.get().panel.clearLink( Mnemo.getInfo( sts ), 129 );
		}
	}
}
