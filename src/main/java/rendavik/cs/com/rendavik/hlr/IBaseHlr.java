package rendavik.cs.com.rendavik.hlr;

/**
 * 业务处理基础接口
 */
public interface IBaseHlr {
}
