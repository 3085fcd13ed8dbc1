/*
 * Tests WorkPackageServcieHelper's reads and writes of work packages. The data comes either from
 * raw rows inserted into the package tables on a route named per test, or from packages saved
 * through SaveServiceHelper. savePackage writes each entry identically into the offer and execute
 * entries, so the offer and execute queries see the same seq, version, addpkg and status.
 * firstValue reads the first column of the first row; the status tests use it to check which entry
 * id changed and how many rows did.
 */
package kd.pmc.pmps.business.workpackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class WorkPackageServcieHelperTest {

    /**
     * Runs one statement on the route with the given name; the values are written into the
     * statement text, not passed as parameters.
     */
    private static void sql(String route, String sql) {
        DB.execute(DBRoute.of(route), new SqlBuilder().append(sql));
    }

    private static long firstValue(String route, String sql) {
        // try-with-resources closes the DataSet; a query that returns no rows makes next() throw
        // NoSuchElementException.
        try (DataSet dataSet = DB.queryDataSet("test", DBRoute.of(route), new SqlBuilder().append(sql))) {
            return dataSet.iterator().next().getLong(0);
        }
    }

    /** A package whose entries are given as {seq, version, addpkg, status}, in both its offer and execute entry. */
    private static DynamicObject savePackage(long id, long parent, String billStatus, Object[]... entries) {
        DynamicObject pkg = new DynamicObject(WorkPackageServcieHelper.ENTITY_NAME);
        pkg.set("id", id);
        pkg.set("parent", parent);
        pkg.set("billstatus", billStatus);
        for (Object[] entry : entries) {
            DynamicObject offer = new DynamicObject(null);
            DynamicObject execute = new DynamicObject(null);
            // Index i of an entry array picks the same position in both name rows, so an entry
            // with more than four values fails with ArrayIndexOutOfBoundsException, and a shorter
            // one leaves the later fields unset.
            String[][] names = {{"seq", "pkgversion", "addpkg", "pkgstatus"},
                    {"seq", "exepkgversion", "exeaddpkg", "exepkgstatus"}};
            for (int i = 0; i < entry.length; i++) {
                offer.set(names[0][i], entry[i]);
                execute.set(names[1][i], entry[i]);
            }
            pkg.getDynamicObjectCollection(WorkPackageServcieHelper.OFFER_ENTRY).add(offer);
            pkg.getDynamicObjectCollection(WorkPackageServcieHelper.EXECUTE_ENTRY).add(execute);
        }
        SaveServiceHelper.save(new DynamicObject[] {pkg});
        return pkg;
    }

    @Test
    void countPushPkgCountsChildrenPerParentInOrOutOfStatusC() {
        // Parent 1 has children 11 and 12 in status C and 13 in A; parent 2 has child 14 in B;
        // parent 3 has none.
        sql("count", "insert into t_pmpd_customer_workpkg values (11, 1, 'C'), (12, 1, 'C'), (13, 1, 'A'), (14, 2, 'B')");
        DBRoute route = DBRoute.of("count");
        // With true only status C counts, giving 1 → 2; with false the other statuses count,
        // giving 1 → 1 and 2 → 1; a parent with no match gets no key rather than 0.
        assertEquals(Map.of(1L, 2), WorkPackageServcieHelper.countPushPkg(route, List.of(1L, 2L, 3L), true));
        assertEquals(Map.of(1L, 1, 2L, 1), WorkPackageServcieHelper.countPushPkg(route, List.of(1L, 2L, 3L), false));
    }

    @Test
    void queryWorkPackagesLoadsTheAskedPackagesWithTheirEntries() {
        savePackage(21L, 0L, "A", new Object[] {1, "v1", 7L, "A"}, new Object[] {2, "v2", 8L, "A"});
        savePackage(22L, 0L, "A");
        // Only package 21 is asked for, so 22 is not returned.
        DynamicObject[] packages = WorkPackageServcieHelper.queryWorkPackages(List.of(21L));
        assertEquals(1, packages.length);
        assertEquals(2, packages[0].getDynamicObjectCollection("offerentry").size());
        assertEquals("v2", packages[0].getDynamicObjectCollection("executeentry").get(1).getString("exepkgversion"));
    }

    @Test
    void queryWorkPackageOfferMaxEntryTakesTheHighestSeqOfAnotherAddPkgWhenWriting() {
        savePackage(31L, 0L, "A", new Object[] {1, "v1", 7L, "A"}, new Object[] {3, "v3", 8L, "A"},
                new Object[] {2, "v2", 8L, "A"});
        // With false the highest seq wins whatever its addpkg, seq 3 "v3"; with true, entries with
        // addpkg 8 are skipped and seq 1, with addpkg 7, is the highest left.
        assertEquals("v3", WorkPackageServcieHelper.queryWorkPackageOfferMaxEntry(31L, false, 8L).getString("offerentry.pkgversion"));
        DynamicObject entry = WorkPackageServcieHelper.queryWorkPackageOfferMaxEntry(31L, true, 8L);
        assertEquals("v1", entry.getString("offerentry.pkgversion"));
        assertEquals(7L, entry.getLong("offerentry.addpkg"));
        savePackage(32L, 0L, "A", new Object[] {1, "v1", 8L, "A"});
        // Every entry of package 32 has addpkg 8, so none is left and the result is null.
        assertNull(WorkPackageServcieHelper.queryWorkPackageOfferMaxEntry(32L, true, 8L));
    }

    @Test
    void queryWorkPackageExecuteMaxEntryTakesTheHighestSeqOfAnotherAddPkgWhenWriting() {
        savePackage(41L, 0L, "A", new Object[] {1, "v1", 7L, "A"}, new Object[] {2, "v2", 8L, "A"});
        assertEquals("v2", WorkPackageServcieHelper.queryWorkPackageExecuteMaxEntry(41L, false, 8L)
                .getString("executeentry.exepkgversion"));
        assertEquals("v1", WorkPackageServcieHelper.queryWorkPackageExecuteMaxEntry(41L, true, 8L)
                .getString("executeentry.exepkgversion"));
    }

    @Test
    void queryLatestWorkPackageTakesTheHighestSeqInStatusA() {
        // Seq 3 is in status B, so the latest status A entry is seq 2 with addpkg 8, read from
        // column 1 of both the offer and the execute result.
        savePackage(51L, 0L, "A", new Object[] {1, "v1", 7L, "A"}, new Object[] {3, "v3", 9L, "B"},
                new Object[] {2, "v2", 8L, "A"});
        savePackage(52L, 0L, "A", new Object[] {1, "v1", 7L, "B"});
        Map<Long, Map<String, DynamicObject>> latest = WorkPackageServcieHelper.queryLatestWorkPackage(List.of(51L, 52L));
        assertEquals(8L, latest.get(51L).get("offer").getLong(1));
        assertEquals(8L, latest.get(51L).get("execute").getLong(1));
        // Package 52 has no status A entry, so it gets an empty map rather than no key.
        assertEquals(Map.of(), latest.get(52L));
    }

    @Test
    void updateWorkPackageStatusWritesTheRowsOfTheSetAndRunsNothingForAnEmptySet() {
        sql("status", "insert into t_pmpd_exe_workpkg values (61, 1, 0, 'A', 'A'), (62, 2, 0, 'A', 'A')");
        // The set matches the second value of each row, so only entry 61 (value 1) changes and 62
        // (value 2) keeps A.
        WorkPackageServcieHelper.updateWorkPackageStatus("t_pmpd_exe_workpkg", "status", Set.of(1L), "B");
        assertEquals(61L, firstValue("status", "select fentryid from t_pmpd_exe_workpkg where fpkgstatus = 'B'"));
        assertEquals(1L, firstValue("status", "select count(1) from t_pmpd_exe_workpkg where fpkgstatus = 'B'"));
        // With an empty set nothing runs, so even an unknown table name raises no error.
        WorkPackageServcieHelper.updateWorkPackageStatus("no_such_table", "status", Set.of(), "B");
    }

    @Test
    void queryUnAuditPackageCountsOtherChildrenNotInStatusC() {
        // Parent 70's children are 71 (left out as the current package), 72 in C (not counted) and
        // 73 in B; 74 belongs to parent 75, so the count is 1.
        savePackage(71L, 70L, "A");
        savePackage(72L, 70L, "C");
        savePackage(73L, 70L, "B");
        savePackage(74L, 75L, "A");
        assertEquals(1, WorkPackageServcieHelper.queryUnAuditPackage(70L, 71L));
    }

    @Test
    void queryWorkPackageEntryAddPkgReadsTheColumnOfTheTable() {
        sql("addpkg", "insert into t_pmpd_offer_workpkg values (81, 1, 800, 'A', 'A')");
        sql("addpkg", "insert into t_pmpd_exe_workpkg values (81, 1, 900, 'A', 'A')");
        // The column read is the row's third value, 800 in the offer table and 900 in the execute
        // table; entry 82 has no row and gives null.
        assertEquals(800L, WorkPackageServcieHelper.queryWorkPackageEntryAddPkg("t_pmpd_offer_workpkg", 81L, "addpkg"));
        assertEquals(900L, WorkPackageServcieHelper.queryWorkPackageEntryAddPkg("t_pmpd_exe_workpkg", 81L, "addpkg"));
        assertNull(WorkPackageServcieHelper.queryWorkPackageEntryAddPkg("t_pmpd_exe_workpkg", 82L, "addpkg"));
    }

    @Test
    void creeateWorkPkgShowFormParameterShowsTheSnapshotInANewTab() {
        BillShowParameter parameter = WorkPackageServcieHelper.creeateWorkPkgShowFormParameter(100L, "p1");
        assertEquals("pmpd_customer_workpkg_inh", parameter.getFormId());
        // The page id is the given prefix followed by the package id: "p1" and 100 give "p1100".
        assertEquals("p1100", parameter.getPageId());
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
        assertEquals(100L, parameter.getPkId());
        assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
    }

    @Test
    void updateAllPackageStatusWritesOfferAndExecuteRowsOfTheAddPkgs() {
        // Offer rows 91 and 92 carry addpkg 5 and 6; execute row 93 carries 5.
        sql("all", "insert into t_pmpd_offer_workpkg values (91, 1, 5, 'A', 'A'), (92, 1, 6, 'A', 'A')");
        sql("all", "insert into t_pmpd_exe_workpkg values (93, 1, 5, 'A', 'A')");
        // Bill status C goes to the offer and execute rows with addpkg 5, so 91 and 93 change and
        // 92 does not; the call with an empty list raises no error.
        WorkPackageServcieHelper.updateAllPackageStatus(List.of(5L), "C", "all");
        WorkPackageServcieHelper.updateAllPackageStatus(List.of(), "B", "all");
        assertEquals(91L, firstValue("all", "select fentryid from t_pmpd_offer_workpkg where fbillstatus = 'C'"));
        assertEquals(1L, firstValue("all", "select count(1) from t_pmpd_offer_workpkg where fbillstatus = 'C'"));
        assertEquals(93L, firstValue("all", "select fentryid from t_pmpd_exe_workpkg where fbillstatus = 'C'"));
    }
}
