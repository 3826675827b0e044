/*
 * Counts games played and won and keeps the best time for each of four difficulty levels, indexed
 * 0 to 3. The getters return the live arrays, so the caller's changes show up here. An index
 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
 */
package com.pelbezo.sudoku.model;

public class GameStats {
	
	private int[] playCounts;
	private int[] winCounts;
	private long[] bestTimes;

	public GameStats () {
		this.playCounts = new int[4];
        this.winCounts = new int[4];
        this.bestTimes = new long[4];
	}
	public int[] getPlayCounts(){
		return playCounts;
	}
	public int[] getWinCounts(){
		return winCounts;
	}
	public long[] getBestTimes(){
		return bestTimes;
	}

	public long getBestTime(int difficulty){
	    return bestTimes[difficulty];
    }
	public void recordPlay(int difficulty){
		playCounts[difficulty]++;
	}
	public void recordWin(int difficulty){
		winCounts[difficulty]++;
	}
	// A stored time of 0 means no best time recorded yet.
	public void updateBestTime(long elapsed, int difficulty){
        // The 0 check lets the first finished game set the time; with 300 stored, 250 replaces it
        // and 320 does not.
        if(bestTimes[difficulty]>elapsed || bestTimes[difficulty]==0) {
            bestTimes[difficulty] = elapsed;
        }
    }
    public void setPlayCount(int val, int difficulty){
        playCounts[difficulty] = val;
    }
    public void setWinCount(int val, int difficulty){
        winCounts[difficulty] = val;
    }
    public void setBestTime(long val, int difficulty){
        bestTimes[difficulty] = val;
    }
}
