/*
 * One score response: the result computed for a supplier, material or category, with the ids that
 * match it to its score detail row and task.
 */
package kd.scm.srm.common.formula;

import java.math.BigDecimal;

/**
 * Result bean. All fields are boxed and nullable, and nothing is checked on set.
 */
public class SrmGetAutoScoreReq {

    private Long supplierId;
    private Long materialId;
    private Long categoryId;
    private Long scoreTaskId;
    /**
     * Index score detail and task ids that tie the score back to the request row it came from.
     */
    private Long indexScoreDetailId;
    private Long indexId;
    /**
     * The computed score as a BigDecimal. It may be null when nothing set it.
     */
    private BigDecimal result;

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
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

    public Long getScoreTaskId() {
        return scoreTaskId;
    }

    public void setScoreTaskId(Long scoreTaskId) {
        this.scoreTaskId = scoreTaskId;
    }

    public Long getIndexScoreDetailId() {
        return indexScoreDetailId;
    }

    public void setIndexScoreDetailId(Long indexScoreDetailId) {
        this.indexScoreDetailId = indexScoreDetailId;
    }

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public BigDecimal getResult() {
        return result;
    }

    public void setResult(BigDecimal result) {
        this.result = result;
    }
}
