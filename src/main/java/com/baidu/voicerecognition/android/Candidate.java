package com.baidu.voicerecognition.android;

import java.io.Serializable;

/**
 * A recognition result: the word can be replaced later through setWord, but the belief score is
 * fixed when the candidate is created.
 */
public final class Candidate implements RecognitionCallback ,Serializable{

	private String wordString;
	final double belief;
	
	/**
	 * 
	 * create a Candidate
	 * @param candidateWord the candidate word 
	 * @param beliefDegree the belief degree of the candidate
	 */
	public  Candidate(String candidateWord,double beliefDegree){
		this.wordString = candidateWord;
		this.belief = beliefDegree;
	}
	
	public void setWord(String word) {
		this.wordString = word;
	}

	public String getWord() {
		return wordString;
	}

	public double getBelief() {
		return belief;
	}
	@Override
	public String toString(){
		return "["+wordString+","+belief+"]";
	}
	
	private static final long serialVersionUID = 1L;
}
