package net.norterel.restotablet.integration.test.ui

import net.norterel.restotablet.mvc.model.ImpressaoProducao
import com.google.gson.reflect.TypeToken

/** Permite desserializar JSON em um array de impressões de produção. */
class ImpressaoProducaoArrayTypeToken : TypeToken<Array<ImpressaoProducao>>()
