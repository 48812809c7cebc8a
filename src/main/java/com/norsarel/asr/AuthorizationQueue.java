/*
 * Buffers authorization records in a process-wide singleton and writes them to data collect
 * through Itmdc.IDC_write. writeDC works out the item index, queues a record and flushes right
 * away when Table.lTRA has entries. writeAll formats each record according to the compatibility
 * mode and GdSuper flags, then empties the queue. A flag stops writeAll from running again while
 * it is already running.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuthorizationQueue {

    /**
     * Immutable record of one authorization result, kept until writeAll.
     */
    private static class AuthorizationStatus{
        private final int essCode;
        private final int sregCode;
        private final int index;
        private final int supervisor;
        private final int status;
        private final int overrideSupervisor;
        private final long supPersNumber;

        AuthorizationStatus(int essCode, int sregCode, int index, int supervisor, int status, int overrideSupervisor, long supPersNumber) {
            this.essCode = essCode;
            this.sregCode = sregCode;
            this.index = index;
            this.supervisor = supervisor;
            this.status = status;
            this.overrideSupervisor = overrideSupervisor;
            this.supPersNumber = supPersNumber;
        }

        int getStatus() {
            return status;
        }

        int getSupervisor() {
            return supervisor;
        }

        int getEssCode() {
            return essCode;
        }

        int getSregCode() {
            return sregCode;
        }

        int getIndex() {
            return index;
        }

        public int getOverrideSupervisor() {
            return overrideSupervisor;
        }

        public long getSupPersNumber() {
            return supPersNumber;
        }
    }

    private final List<AuthorizationStatus> queue;

    private static final AuthorizationQueue INSTANCE = new AuthorizationQueue();

    /**
     * Set inside the try and reset in finally, so a nested writeAll returns at once and an
     * exception cannot leave it stuck.
     */
    private boolean writingAll = false;

    private AuthorizationQueue() {
        queue = new ArrayList<AuthorizationStatus>();
    }

    public static AuthorizationQueue get(){
        return INSTANCE;
    }

    /**
     * Overload with no override supervisor and a supervisor personnel number of 0.
     */
    public void writeDC(int sregCode, int essCode, int index, int supervisor, int status) {
        writeDC(sregCode, essCode, index, supervisor, status, 0, 0);
    }

    /**
     * The index defaults to the sale item count. Outside compatibility mode 2, with essCode other
     * than 99 and tenders active, it becomes the tender count plus one. A positive index overrides
     * both: with 5 items and no tenders, index 0 gives 5 and index 3 gives 3.
     */
    public void writeDC(int sregCode, int essCode, int index, int supervisor, int status, int overrideSupervisor, long supPersNumber) {
        int i = GdSales.items.size();
        if (!Engine.isVersionCompatibility2() && essCode != 99 && ActionHelper.isInTenders()) {
            i = GdTndrs.getTenderSize() + 1;
        }

        if(index > 0){
            i = index;
        }

        AuthorizationStatus authStatus = new AuthorizationStatus(essCode, sregCode, i, supervisor, status, overrideSupervisor, supPersNumber);
        queue.add(authStatus);

        // With an empty Table.lTRA the record stays queued until a later writeAll or clear.
        if(Table.lTRA.getSize() != 0){
            writeAll();
        }
    }

    /**
     * Records are written only when configWriteToDcAdditionalInfo is set; the final clear also
     * drops records that were not written.
     */
    public void writeAll() {
        if(writingAll){
            return;
        }

        try {
            writingAll = true;
            Iterator<AuthorizationStatus> it = queue.iterator();
            while (it.hasNext()) {
                AuthorizationStatus authStatus = it.next();
                if(GdSuper.configWriteToDcAdditionalInfo){
                    if(Engine.isVersionCompatibility2()){
                        int sup = authStatus.getSupervisor();
                        // The number is the personnel number or the supervisor code, chosen by
                        // configWriteEmployeeSupNumber.
                        long number = (GdSuper.configWriteEmployeeSupNumber ? authStatus.getSupPersNumber() : sup);
                        // An override also points Struc.ctl.sup at the override supervisor's entry
                        // and resets supResume before the number is taken.
                        if (authStatus.getOverrideSupervisor() != 0 && GdSuper.configWriteToDcResumedInfo) {
                            Struc.ctl.sup = Table.lCTL.find(authStatus.getOverrideSupervisor());
                            sup = authStatus.getOverrideSupervisor();
                            Struc.ctl.supResume = 0;
                            number = (GdSuper.configWriteEmployeeSupNumber ? Table.lCTL.getEmployeeNumber() : sup);
                        }
                        // Fields in order: ess;sreg;index;status;number, for example
                        // "12;3;5;1;88".
                        Itmdc.IDC_write(IdcType.AUTHORIZATION_EXTENDED_INFO, 0, 0, "" + authStatus.getEssCode() + ";" + authStatus.getSregCode() + ";" + authStatus.getIndex() + ";" + authStatus.getStatus() + ";" + number, 0, 0);
                    }else{
                        int sup = authStatus.getSupervisor();
                        long number = (GdSuper.configWriteEmployeeSupNumber ? authStatus.getSupPersNumber() : sup);
                        if (authStatus.getOverrideSupervisor() != 0 && GdSuper.configWriteToDcResumedInfo) {
                            Struc.ctl.sup = Table.lCTL.find(authStatus.getOverrideSupervisor());
                            sup = authStatus.getOverrideSupervisor();
                            Struc.ctl.supResume = 0;
                            number = (GdSuper.configWriteEmployeeSupNumber ? Table.lCTL.getEmployeeNumber() : sup);
                        }
                        // With remote ESS the text also carries the ess and sreg codes; index and
                        // status are passed as separate arguments in both branches.
                        if (GdSigns.remoteEssAuthorization && EssService.getEssService() != null) {
                            it.remove();
                            Itmdc.IDC_write(IdcType.AUTHORIZATION, Basis.trx_pres(), 1, "" + authStatus.getEssCode() + ";" + authStatus.getSregCode() + ";" + number, authStatus.getIndex(), authStatus.getStatus());
                        } else {
                            it.remove();
                            Itmdc.IDC_write(IdcType.AUTHORIZATION, Basis.trx_pres(), 1, "" + number, authStatus.getIndex(), authStatus.getStatus());
                        }
                    }
                }
            }
            queue.clear();
        }finally {
        	writingAll = false;
        }
    }

    public void clear(){
        queue.clear();
    }
}
