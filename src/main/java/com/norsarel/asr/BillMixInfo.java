/*
 * Finds ways to pay an amount with exactly a given number of picks from the dispenser's
 * denominations, where an extra zero-valued position lets a mix use fewer real bills. getMix loads
 * the denominations and available quantities, runs a recursive search and keeps the mixes in
 * outMix, which getSolution reads afterwards. When no mix exists, it keeps the largest reachable
 * total below the amount instead. The search state lives in instance fields, so each getMix call
 * resets it and the getters describe the latest call.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class BillMixInfo {
    private int monto;
    private int algoritmo;
    private int maxbilletes;
    private int minimo_prioridad;
    private int soluciones;
    private int sugerido;
    private int ncontadores[];
    private int posiciones[];
    private int outMix[][];
    private int[] denominaciones;
    private int ncaseteras;
    
    int getDenominacion(int pos) {
        return(denominaciones[pos]);
    }
    
    int getCaseteras() {
        return(ncaseteras);
    }
    
    /* Recursively picks exactly maxbilletes bills whose sum is monto; with alg 1 stops at the first mix */
    private static boolean findCashMix(BillMixInfo info, int alg, int posbill,int pos, int[] counters, int[] posiciones, int[][] soluciones) {
        boolean outval=false;
        
        // Sum of the denominations chosen so far, recomputed on each call.
        int total=0;
        for (int c=0; c<pos;c++) {
        	total += info.getDenominacion(posiciones[c]);
        }
        if (pos==info.maxbilletes) {
        	if (total==info.monto) {
                //VALOR VALIDO: calculamos un mix
                soluciones[info.soluciones]=new int[info.getCaseteras()];
                for (int cc=0; cc<info.getCaseteras();cc++) {
                	soluciones[info.soluciones][cc]=0;
                }
                // A real cassette at position p is counted at index p-1; picks of the zero
                // position go to the last index, one past the real cassettes.
                for (int ccc=0; ccc<info.maxbilletes;ccc++) {
                	int position = posiciones[ccc];
                	if (position == 0) {
                			soluciones[info.soluciones][info.getCaseteras()-1]+=1;
                	} else {
                			soluciones[info.soluciones][position-1]+=1;
                	}
                }
                info.soluciones+=1;
                return(true);
        	} else {
    			if ((info.monto-total)>0) {
    				// Only full-length picks that fall short feed sugerido, which ends as the
    				// largest such total.
    				if (total>info.sugerido) {
    					info.sugerido=total;
    				}	        			
    			}
        	}
        } else {
        	if (total<=info.monto) {
            	// Positions never decrease along a path, so each combination is tried once;
            	// position 0 has no counter and can be picked any number of times.
            	for (int c=posbill; c<info.getCaseteras(); c++) {
            		int position=c;
            		if (position==0 || counters[position]>0) {
                		if (position>0) {
                			counters[position]-=1;
                			
                		}
            			posiciones[pos]=position;
                        boolean found=findCashMix(info, alg,position,pos+1, counters,posiciones,soluciones);
                        if (position > 0){
                        	// A bill goes back to its counter once the branch below it is done.
                        	counters[position]+=1;
                        }
                        if(found) {
                            outval=true;
                            if (alg == 1) {
    							break;
    						}
                        }
            		}
            	}
            }
        }
        return(outval);
    }
    
    public int getMix(int monto, int algoritmo,  int maxbilletes, int minimo_prioridad, BillDispenserIo.CashCount[] cashCount) {
    	Log.group(getClass()).info("GetMix: "+ monto);
        boolean ret;
        
        // One more position than denominations, with position 0 as the zero-valued filler.
        ncaseteras=cashCount.length + 1;     	    	
    	denominaciones=new int[ncaseteras];
    	//Position 0 is for the non-dispensable denominations
    	denominaciones[0]=0;
    	
        this.monto = monto;
        this.algoritmo = algoritmo;
        this.maxbilletes = maxbilletes;
        this.minimo_prioridad = minimo_prioridad;
        soluciones=0;
        sugerido=0;
        // Room for at most 1024 mixes.
        outMix=new int[1024][];
        posiciones=new int[maxbilletes];
        ncontadores=new int[ncaseteras];
        ncontadores[0]=0;
        for (int c=1; c<ncaseteras;c++) {
        	denominaciones[c]=cashCount[c-1].bill;
        	ncontadores[c]=cashCount[c-1].quantity;
        }
        // Example: counts [1000x5, 500x5], amount 1500, three picks. Positions (0,1,2) give mix
        // [1,1,1] and (2,2,2) give [0,3,0], so 2 is returned; algorithm 1 returns after the first.
        ret=findCashMix(this,algoritmo,0,0,ncontadores,posiciones,outMix);
        if (ret) {
            ret=(soluciones>0);
            return(soluciones);
        } else  {
        	// When there is no mix, outMix[0][0] holds the suggested total and 0 is returned.
        	outMix[0]=new int[1];
        	outMix[0][0]=sugerido;
        	return(0);
        }
    }
    
    /**
     * billIndex follows the cashCount order passed to getMix, with index cashCount.length holding
     * the zero-position picks.
     */
    public int getSolution(int solution, int billIndex) {
        return(outMix[solution][billIndex]);
    }

    public int getMonto() {
        return(monto);
    }
    
    public int getAlgoritmo() {
        return(algoritmo);
    }
    
    public int getMaxbilletes() {
        return(maxbilletes);
    }
    
    public int getMinimoPrioridad() {
        return(minimo_prioridad);
    }
    
    public int getSoluciones() {
        return(soluciones);
    }
    
    public int getSugerido() {
        return(sugerido);
    }
    
    /**
     * ncontadores is restored after each search, so it still holds 0 followed by the quantities
     * given to getMix; counters must use that layout.
     */
    public boolean equal(int monto, int counters[]) {
        if((this.monto == monto) && (counters.length == ncontadores.length)) {
            for(int i=0;i<counters.length;i++) {
                if(counters[i] != ncontadores[i])
                    return(false);
            }
            return(true);
        }
        return(false);
    }

}
