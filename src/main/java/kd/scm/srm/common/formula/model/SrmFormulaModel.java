/*
 * The calculation model of one request row (or of a batch): period, dimension, plan, org and the
 * ids of what is scored; a batch keys its rows by material, category or supplier.
 */
package kd.scm.srm.common.formula.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.scm.srm.common.formula.SrmAutoFormulaReq;

/**
 * Mutable model with no checks. The three id maps start empty and have no setters, so callers fill
 * them in place through the getters.
 */
public class SrmFormulaModel {

    /**
     * Inclusive bizdate bounds in the engine's filters; a null bound is left out of the query.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Compared as text with SrmEvaDimensionEnum values. "2" adds a material filter, "3" a category
     * filter, and any other value adds neither.
     */
    private String evaDimension;
    private Long orgId;
    private Long evaplanId;
    private Long formulaId;
    /**
     * Marks a model that stands for a batch of rows rather than a single request row.
     */
    private boolean batch;
    /**
     * The engine always filters on supplier, whatever the dimension.
     */
    private Long supplierId;
    private Long materialId;
    private Long categoryId;
    /**
     * Score task, detail row and index ids are copied through so the result can be matched to its
     * row.
     */
    private Long scoreTaskId;
    private Long indexScoreDetailId;
    private Long indexId;
    /**
     * LinkedHashMap keeps the order in which keys were added, so rows come back in request order.
     * Each key maps to all the request rows that share that material.
     */
    private Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> materialIds = new LinkedHashMap<>();
    /**
     * Request rows grouped by category id, in insertion order.
     */
    private Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> categoryIds = new LinkedHashMap<>();
    /**
     * Request rows grouped by supplier id, in insertion order.
     */
    private Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> supplierIds = new LinkedHashMap<>();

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

    public String getEvaDimension() {
        return evaDimension;
    }

    public void setEvaDimension(String evaDimension) {
        this.evaDimension = evaDimension;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getEvaplanId() {
        return evaplanId;
    }

    public void setEvaplanId(Long evaplanId) {
        this.evaplanId = evaplanId;
    }

    public Long getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Long formulaId) {
        this.formulaId = formulaId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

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

    public Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> getMaterialIds() {
        return materialIds;
    }

    public Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> getCategoryIds() {
        return categoryIds;
    }

    public Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> getSupplierIds() {
        return supplierIds;
    }
}
