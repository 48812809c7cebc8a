package com.norsarel.asr;

/**
 * This class is the container of the video name element of Agenda.
 *
 */
public class VideoItemAgenda
{
	//String video file name
	private String fileName;
	//int video repetition
	private int repetition;

	VideoItemAgenda(String fileName, int repetition)
	{
		this.fileName = fileName;
		// The repetition value is stored as given; no range is checked.
		this.repetition = repetition;
	}
	
	void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	String getFileName()
	{
		return fileName;
	}

	void setRepetition(int repetition)
	{
		this.repetition = repetition;
	}

	int getRepetition()
	{
		return repetition;
	}
}
