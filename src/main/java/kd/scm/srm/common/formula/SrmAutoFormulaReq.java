/*
 * A formula scoring request: the org, plan, dimension and period shared by all rows, and one data
 * row per supplier, material or category to score.
 */
package kd.scm.srm.common.formula;

import java.util.Date;
import java.util.List;

/**
 * A mutable bean with no checks, so every field stays null until set. setData stores the given
 * list itself rather than a copy, so later changes to that list show through.
 */
public class SrmAutoFormulaReq {

    private Long orgId;
    /**
     * Holds an SrmEvaDimensionEnum value such as "1" for supplier, not the enum name.
     */
    private String evaDimension;
    /**
     * Start and end of the scoring period. The host passes thirty days ago and now.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The evaluation plan id, which is request-wide rather than per row.
     */
    private Long evaplanId;
    /**
     * One entry per object to score. The host gives three rows, for suppliers 201, 202 and 203.
     */
    private List<SrmAutoFormulaData> data;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getEvaDimension() {
        return evaDimension;
    }

    public void setEvaDimension(String evaDimension) {
        this.evaDimension = evaDimension;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getEvaplanId() {
        return evaplanId;
    }

    public void setEvaplanId(Long evaplanId) {
        this.evaplanId = evaplanId;
    }

    public List<SrmAutoFormulaData> getData() {
        return data;
    }

    public void setData(List<SrmAutoFormulaData> data) {
        this.data = data;
    }

    /** One row to score. */
    public static class SrmAutoFormulaData {

        /**
         * Group org of this row, set separately from the request-wide orgId.
         */
        private Long groupOrgId;
            private Long indexId;
            /**
             * Score detail row that a result is matched back to. The response bean carries the
             * same id.
             */
            private Long indexScoreDetailId;
            /**
             * Only one of materialId and categoryId matters, and the request's evaDimension
             * decides which.
             */
            private Long materialId;
            private Long categoryId;
            private Long supplierId;
            /**
             * Score task id, distinct per row in the host (400 plus the supplier id).
             */
            private Long scoreTaskId;
            /**
             * Formula id for this row. The host leaves it null.
             */
            private Long formulaId;

        public Long getGroupOrgId() {
            return groupOrgId;
        }

        public void setGroupOrgId(Long groupOrgId) {
            this.groupOrgId = groupOrgId;
        }

        public Long getIndexId() {
            return indexId;
        }

        public void setIndexId(Long indexId) {
            this.indexId = indexId;
        }

        public Long getIndexScoreDetailId() {
            return indexScoreDetailId;
        }

        public void setIndexScoreDetailId(Long indexScoreDetailId) {
            this.indexScoreDetailId = indexScoreDetailId;
        }

        public Long getMaterialId() {
            return materialId;
        }

        public void setMaterialId(Long materialId) {
            this.materialId = materialId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public Long getSupplierId() {
            return supplierId;
        }

        public void setSupplierId(Long supplierId) {
            this.supplierId = supplierId;
        }

        public Long getScoreTaskId() {
            return scoreTaskId;
        }

        public void setScoreTaskId(Long scoreTaskId) {
            this.scoreTaskId = scoreTaskId;
        }

        public Long getFormulaId() {
            return formulaId;
        }

        public void setFormulaId(Long formulaId) {
            this.formulaId = formulaId;
        }
    }
}
